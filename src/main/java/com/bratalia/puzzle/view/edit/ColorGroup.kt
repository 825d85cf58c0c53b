/*
 * A RadioGroup of ColorRadio children that checks and reports buttons by their colour value
 * instead of by view id.
 */
package com.bratalia.puzzle.view.edit

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.RadioGroup

class ColorGroup : RadioGroup {
    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    val btnId get() = checkedRadioButtonId

    /** 设置选中的颜色 */
    fun setCheckColor(color: Int) {
        // Every child must be a ColorRadio or the cast fails; the first child with a matching
        // colour is checked, and with no match the selection stays as it was.
        for (i in 0 until childCount) {
            val child = getChildAt(i) as ColorRadio
            if (child.color == color) {
                child.isChecked = true
                break
            }
        }
    }

    /**
     * With nothing checked, the lookup finds no view and the result falls back to white.
     */
    fun getCheckColor(): Int =
        findViewById<ColorRadio>(checkedRadioButtonId)?.color ?: Color.WHITE
}
