/*
 * Moves the top edge of the kept band of the lower photo and keeps the bottom edge fixed. Example:
 * cutFromTop 100 and keptHeight 300, so the band ends at 400. Row 50 gives 50 and 350, row 500 is
 * clamped to 399 and gives 399 and 1, and row -20 gives 0 and 400.
 */
package com.bratalia.puzzle.view.stitch

import android.content.Context
import android.util.AttributeSet

/**
 * The lower photo of a pair: the user moves its upper cut. The kept band's lower end stays, so
 * keptHeight shrinks or grows as cutFromTop moves; at least one row is kept.
 */
class TrimBottomView(context: Context, attrs: AttributeSet?) : TrimView(context, attrs) {
    override val cutRow: Int
        get() = cutFromTop

    override fun moveCut(row: Int) {
        val end = cutFromTop + keptHeight
        cutFromTop = Math.max(0, Math.min(row, end - 1))
        keptHeight = end - cutFromTop
    }
}
