/*
 * Records finger strokes in view coordinates while in operation mode and paints them with effect
 * bitmaps as the brush. onDraw maps each stroke from view to background-bitmap pixels and draws it
 * back under the inverse mapping, so a stroke appears where it was drawn. drawPaths takes the same
 * route when a save draws on a bitmap canvas. Effect bitmaps are taken over and freed by release,
 * and the background is only read for its size.
 */
package com.bratalia.puzzle.view.edit.mosaic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.base.edit.widget.operation.PaintHost
import app.puzzle.core.graphics.path.model.MosaicEffect
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Mosaic overlay with the image view's bounds: finger paths, kept in view coordinates, reveal the
 * chosen effect bitmap. The background bitmap is fitted into the view like the image view fits
 * it (centred, aspect ratio kept), which maps the effect bitmaps onto the picture.
 */
class MosaicView : View, PaintHost {

    /** One finger path with the effect and brush width it was drawn with. */
    private class MosaicPath(val path: Path, val effect: MosaicEffect, val width: Float)

    /**
     * Copy-on-write: drawPaths loops over a snapshot, so a stroke added by a touch during a save
     * doesn't disturb the loop.
     */
    private val paths = CopyOnWriteArrayList<MosaicPath>()
    private var resources: Map<MosaicEffect, Bitmap>? = null
    private var background: Bitmap? = null
    private var effect = MosaicEffect.MOSAIC
    private var brushWidth = 0
    private var isOperation = false
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The map is kept, not copied; release later recycles its bitmaps.
     */
    fun setMosaicResource(resources: HashMap<MosaicEffect, Bitmap>) {
        this.resources = resources
        invalidate()
    }

    fun setMosaicBrushWidth(width: Int) {
        brushWidth = width
    }

    fun setMosaicBackgroundResource(bitmap: Bitmap?) {
        background = bitmap
        invalidate()
    }

    /** Applies to the paths drawn from now on; earlier paths keep their effect. */
    fun setMosaicEffect(effect: MosaicEffect) {
        this.effect = effect
    }

    fun hasPaths(): Boolean = paths.size > 0

    fun undo() {
        if (paths.size > 0) {
            // Each undo removes one stroke, newest first.
            paths.removeAt(paths.size - 1)
            invalidate()
        }
    }

    /** Drops the paths and frees the effect bitmaps; the background belongs to the caller. */
    fun release() {
        paths.clear()
        resources?.values?.forEach { it.recycle() }
        resources = null
        background = null
    }

    override fun getIsOperation(): Boolean? = isOperation

    override fun setIsOperation(isOperation: Boolean) {
        this.isOperation = isOperation
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While inactive, touches go to the views underneath.
        if (!isOperation) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val path = Path()
                path.moveTo(event.x, event.y)
                paths.add(MosaicPath(path, effect, brushWidth.toFloat()))
            }
            MotionEvent.ACTION_MOVE -> {
                // A move with no earlier down has no stroke to extend and is ignored.
                paths.lastOrNull()?.path?.lineTo(event.x, event.y)
                invalidate()
            }
        }
        // Consuming every event, down included, keeps the rest of the gesture coming to this view.
        return true
    }

    /**
     * Draws every path with its effect bitmap as the brush: the path and width are mapped by
     * viewToBitmap, and the effect bitmap lies at the canvas origin (a bitmap canvas).
     */
    fun drawPaths(canvas: Canvas, viewToBitmap: Matrix) {
        val resources = resources ?: return
        // A paint of its own: the save task draws on a worker thread while the view may draw.
        val paint = Paint(paint)
        for (mosaicPath in paths) {
            // Strokes whose effect has no bitmap, or a recycled one, are skipped.
            val effectBitmap = resources[mosaicPath.effect] ?: continue
            if (effectBitmap.isRecycled) continue
            // Transformed on a copy so the stored stroke stays in view pixels for the next draw.
            val path = Path(mosaicPath.path)
            path.transform(viewToBitmap)
            // The shader has no matrix, so each effect pixel lands on the background pixel with
            // the same coordinates.
            paint.shader = BitmapShader(effectBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // Example: with a view-to-bitmap scale of 2, a 30-pixel brush becomes 60 bitmap
            // pixels.
            paint.strokeWidth = viewToBitmap.mapRadius(mosaicPath.width)
            canvas.drawPath(path, paint)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val background = background ?: return
        // With no strokes or an unmeasured view there is nothing to show, and a zero size would
        // give a matrix that can't be inverted.
        if (paths.isEmpty() || width <= 0 || height <= 0) return
        // Fit the background into the view, centred with its aspect ratio kept.
        val scale = Math.min(width.toFloat() / background.width, height.toFloat() / background.height)
        val bitmapToView = Matrix()
        bitmapToView.setScale(scale, scale)
        bitmapToView.postTranslate((width - background.width * scale) / 2f,
            (height - background.height * scale) / 2f)
        val viewToBitmap = Matrix()
        bitmapToView.invert(viewToBitmap)
        canvas.save()
        canvas.concat(bitmapToView)
        // Paths show on the picture only, as the save bakes them.
        canvas.clipRect(0f, 0f, background.width.toFloat(), background.height.toFloat())
        drawPaths(canvas, viewToBitmap)
        canvas.restore()
    }
}
