/*
 * A base view that fits one bitmap into the view, centred, and maps screen y to bitmap rows and
 * back. onDraw draws the bitmap, shades the rows outside the band given by cutFromTop and
 * keptHeight, and draws a red line at cutRow. Touch down and move convert the finger's y into a
 * row and pass it to the subclass's moveCut, which decides which edge of the band moves.
 */
package com.bratalia.puzzle.view.stitch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Shows one photo fitted into the view, darkens the rows that are cut off and lets the user drag
 * the cut. cutFromTop is the rows cut from the top of the photo, keptHeight the kept height, both
 * in the photo's pixels.
 */
abstract class TrimView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var bitmap: Bitmap? = null
    var cutFromTop = 0
    var keptHeight = 0
    /**
     * The rect is reused on every draw, so onDraw allocates nothing for it.
     */
    private val imageRect = RectF()
    private val shadePaint = Paint().apply { color = Color.argb(160, 0, 0, 0) }
    private val linePaint = Paint().apply {
        color = Color.RED
        // The line is 2 dp thick.
        strokeWidth = 2 * context.resources.displayMetrics.density
    }

    /** The photo row the user moves. */
    abstract val cutRow: Int

    /** Moves the cut to the given photo row, kept inside the photo. */
    abstract fun moveCut(row: Int)

    fun setBitmap(bitmap: Bitmap, top: Int, bottom: Int) {
        this.bitmap = bitmap
        cutFromTop = top
        // The third argument is stored as keptHeight, a row count, not as an end row.
        keptHeight = bottom
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = bitmap ?: return
        // The smaller ratio fits the whole bitmap. Example: a 1000x2000 view and a 500x2000 bitmap
        // give a scale of 1, left 250 and top 0.
        val scale = Math.min(width.toFloat() / bmp.width, height.toFloat() / bmp.height)
        val left = (width - bmp.width * scale) / 2
        val top = (height - bmp.height * scale) / 2
        imageRect.set(left, top, left + bmp.width * scale, top + bmp.height * scale)
        canvas.drawBitmap(bmp, null, imageRect, null)
        val keptTop = top + cutFromTop * scale
        val keptBottom = top + (cutFromTop + keptHeight) * scale
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, keptTop, shadePaint)
        canvas.drawRect(imageRect.left, keptBottom, imageRect.right, imageRect.bottom, shadePaint)
        val cutY = top + cutRow * scale
        canvas.drawLine(imageRect.left, cutY, imageRect.right, cutY, linePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bmp = bitmap ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val scale = Math.min(width.toFloat() / bmp.width, height.toFloat() / bmp.height)
                val top = (height - bmp.height * scale) / 2
                // This inverts the onDraw mapping. toInt truncates toward zero, and moveCut clamps
                // rows that fall outside the photo.
                moveCut(((event.y - top) / scale).toInt())
                invalidate()
            }
        }
        // Returning true keeps the move events coming, even those for actions not handled above.
        return true
    }
}
