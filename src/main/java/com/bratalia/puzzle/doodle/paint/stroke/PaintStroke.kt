package com.bratalia.puzzle.doodle.paint.stroke

import android.graphics.Paint
import android.graphics.Path

/**
 * One recorded doodle stroke with its own paint copy, replayed on undo.
 */
class PaintStroke(val path: Path, val paint: Paint)
