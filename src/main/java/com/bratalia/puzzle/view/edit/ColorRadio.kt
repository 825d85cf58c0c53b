/*
 * Draws its own swatch instead of the radio button's default look: onDraw never calls super, so no
 * check mark or text appears.
 */
package com.bratalia.puzzle.view.edit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import com.linawlkj.ysbappp.R

/**
 * Colour swatch of ColorGroup: a disc in its colour (XML attribute radioColor, red by default),
 * ringed while checked.
 */
class ColorRadio : AppCompatRadioButton {
    var color: Int = Color.RED

    private val paint = Paint().apply { isAntiAlias = true }

    /**
     * Built from code, the swatch stays red until color is set.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ColorRadio)
        color = array.getColor(R.styleable.ColorRadio_radioColor, color)
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // Example: a 40 by 40 view gives radius 20, a disc of radius 12 and a ring of radius 16, 4
        // pixels thick when checked and 1 otherwise.
        val radius = Math.min(width, height) / 2f
        paint.style = Paint.Style.FILL
        paint.color = color
        canvas.drawCircle(width / 2f, height / 2f, radius * 0.6f, paint)
        // A grey outline keeps a white disc visible; the checked one gets a thick dark ring.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = if (isChecked) radius * 0.2f else radius * 0.05f
        paint.color = if (isChecked) Color.DKGRAY else Color.LTGRAY
        canvas.drawCircle(width / 2f, height / 2f, radius * 0.8f, paint)
    }
}
