package app.puzzle.core.bitmap.split

import app.bitmap.split.GridSplitter

/**
 * Two pieces across, one down.
 */
class SplitTwo : GridSplitter(2, 1)
