package com.bratalia.puzzle.view.stitch

import android.content.Context
import android.util.AttributeSet

/**
 * The upper photo of a pair: the user moves its lower cut. remainTop stays, remainBottom (the
 * kept height) follows the cut and keeps at least one row.
 */
class TrimTopView(context: Context, attrs: AttributeSet?) : TrimView(context, attrs) {
    override val cutRow: Int
        get() = remainTop + remainBottom

    override fun moveCut(row: Int) {
        val height = bitmap?.height ?: return
        remainBottom = Math.max(1, Math.min(row, height) - remainTop)
    }
}
