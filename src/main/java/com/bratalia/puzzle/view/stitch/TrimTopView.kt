/*
 * Moves the bottom edge of the upper photo's kept band and keeps its top. Example: height 800,
 * cutFromTop 100. Row 500 keeps 400, row 900 is clamped to 800 and keeps 700, and row 50 keeps 1.
 */
package com.bratalia.puzzle.view.stitch

import android.content.Context
import android.util.AttributeSet

/**
 * The upper photo of a pair: the user moves its lower cut. cutFromTop stays, keptHeight follows
 * the cut and keeps at least one row.
 */
class TrimTopView(context: Context, attrs: AttributeSet?) : TrimView(context, attrs) {
    override val cutRow: Int
        get() = cutFromTop + keptHeight

    override fun moveCut(row: Int) {
        // With no bitmap set, the cut is left unchanged.
        val height = bitmap?.height ?: return
        keptHeight = Math.max(1, Math.min(row, height) - cutFromTop)
    }
}
