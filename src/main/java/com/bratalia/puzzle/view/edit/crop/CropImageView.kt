/*
 * Draws a crop frame over its content and lets the user move or resize it by touch. A caller first
 * passes the allowed area to setCropRect, which stores it as bounds and starts cropRect at 90% of
 * it, centred; setIsOperation(true) must then be called before any touch is handled. onTouchEvent
 * sorts each gesture into a touchState, edits cropRect in place while keeping it inside bounds,
 * and invalidates. draw then derives the four dimming masks, the border, a three-by-three grid and
 * the corner handles from cropRect, and the caller reads the final selection from the public
 * cropRect.
 */
package com.bratalia.puzzle.view.edit.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.linawlkj.ysbappp.R

import app.base.edit.widget.operation.PaintHost

class CropImageView : View, PaintHost {

    // 画笔
    private var maskPaint: Paint? = null
    private var gridPaint: Paint? = null
    private var borderPaint: Paint? = null

    // 四角图标
    private var topLeftBitmap: Bitmap? = null
    private var topRightBitmap: Bitmap? = null
    private var bottomLeftBitmap: Bitmap? = null
    private var bottomRightBitmap: Bitmap? = null

    // 图标在屏幕上的位置
    private var topLeftCorner: RectF? = null
    private var topRightCorner: RectF? = null
    private var bottomLeftCorner: RectF? = null
    private var bottomRightCorner: RectF? = null

    // 图标预设大小与偏移量
    private val handleSize: Int = 40
    /**
     * Each handle reaches handleOffset pixels outside its crop corner and handleSize pixels
     * inward, so it covers 46 by 46 pixels; handleSize is also the smallest width and height a
     * resize may leave.
     */
    private val handleOffset: Int = 6

    /** 触摸状态 主要标记是否需要拖动和改变遮罩层 */
    private var touchState: Int = 1

    // 四侧遮罩层
    private val topMask: RectF = RectF()
    private val leftMask: RectF = RectF()
    private val rightMask: RectF = RectF()
    private val bottomMask: RectF = RectF()

    // 实际的裁剪范围与图标的源区域
    val cropRect: RectF = RectF()
    /**
     * Set in init to the full size of the top-left bitmap and used as the source region for all
     * four corner bitmaps.
     */
    private val srcRect: Rect = Rect()

    // 上次记录的点击位置
    private var lastX = 0f
    /**
     * Updated at the end of every touch event, including ACTION_DOWN, so the first move's delta is
     * measured from the press point.
     */
    private var lastY = 0f

    /** 改变拖动范围的拖动点 */
    private var dragHandle = 0

    // 裁剪范围的边界与上次的裁剪范围
    private val bounds = RectF()
    /**
     * Snapshot of cropRect taken before each move step, restored in whole or in part when a step
     * breaks the size or bounds rules.
     */
    private val lastCropRect = RectF()

    /**
     * While false, onTouchEvent returns false at once, so touches pass to views behind this one.
     */
    private var isOperation = false

    /** <0 自由缩放 >=0 是固定比例 */
    var ratio: Float = -1f

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * The srcRect step reads topLeftBitmap, so it has to run after initBitmap.
     */
    private fun init(context: Context) {
        maskPaint = Paint().apply {
            color = Color.parseColor("#B0000000")
            isAntiAlias = true
        }
        gridPaint = Paint().apply {
            color = Color.parseColor("#AAFFFFFF")
            strokeWidth = 2f
            isAntiAlias = true
        }
        borderPaint = Paint().apply {
            color = Color.WHITE
            strokeWidth = 2f
            isAntiAlias = true
            style = Paint.Style.STROKE
        }
        initBitmap(context)
        initCorner()

        srcRect.set(0, 0, topLeftBitmap!!.width, topLeftBitmap!!.height)
    }

    private fun initBitmap(context: Context) {
        topLeftBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.crop_lift_top)
        topRightBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.crop_right_top)
        bottomLeftBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.crop_lift_bottom)
        bottomRightBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.crop_right_bottom)
    }

    /** - 预置四角坐标 */
    private fun initCorner() {
        // Placeholders at the origin; draw moves all four to the crop corners on every frame, and
        // touch hit tests use the last drawn positions.
        topLeftCorner = RectF(0f, 0f, handleSize.toFloat(), handleSize.toFloat())
        topRightCorner = RectF(topLeftCorner!!)
        bottomLeftCorner = RectF(topLeftCorner!!)
        bottomRightCorner = RectF(topLeftCorner!!)
    }

    /**
     * Everything is rebuilt from cropRect on each call, so changing cropRect and invalidating is
     * enough to update the frame.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val width: Int = this.width
        val height: Int = this.height
        if (width <= 0 || height <= 0) return

        // 设置遮罩大小
        topMask.set(0f, 0f, width.toFloat(), cropRect.top)
        leftMask.set(0f, cropRect.top, cropRect.left, cropRect.bottom)
        rightMask.set(cropRect.right, cropRect.top, width.toFloat(), cropRect.bottom)
        bottomMask.set(0f, cropRect.bottom, width.toFloat(), height.toFloat())

        // 绘制四侧遮罩
        canvas.drawRect(topMask, maskPaint!!)
        canvas.drawRect(leftMask, maskPaint!!)
        canvas.drawRect(rightMask, maskPaint!!)
        canvas.drawRect(bottomMask, maskPaint!!)

        // 绘制边框
        canvas.drawRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, borderPaint!!)

        // 绘制垂直线
        var offset: Float = cropRect.width() / 3
        canvas.drawLine(cropRect.left + offset, cropRect.top, cropRect.left + offset, cropRect.bottom, gridPaint!!)
        canvas.drawLine(cropRect.right - offset, cropRect.top, cropRect.right - offset, cropRect.bottom, gridPaint!!)
        // 绘制水平线
        offset = cropRect.height() / 3
        canvas.drawLine(cropRect.left, cropRect.top + offset, cropRect.right, cropRect.top + offset, gridPaint!!)
        canvas.drawLine(cropRect.left, cropRect.bottom - offset, cropRect.right, cropRect.bottom - offset, gridPaint!!)

        // 绘制四角
        topLeftCorner!!.set(
            cropRect.left - handleOffset,
            cropRect.top - handleOffset,
            (cropRect.left + handleSize),
            (cropRect.top + handleSize)
        )
        topRightCorner!!.set(
            cropRect.right - handleSize,
            cropRect.top - handleOffset,
            cropRect.right + handleOffset,
            cropRect.top + handleSize
        )
        bottomLeftCorner!!.set(
            cropRect.left - handleOffset,
            cropRect.bottom - handleSize,
            cropRect.left + handleSize,
            cropRect.bottom + handleOffset
        )
        bottomRightCorner!!.set(
            cropRect.right - handleSize,
            cropRect.bottom - handleSize,
            cropRect.right + handleOffset,
            cropRect.bottom + handleOffset
        )
        // Each bitmap is scaled from srcRect into its handle rectangle, so the handles take the
        // handle size whatever the bitmap size.
        canvas.drawBitmap(topLeftBitmap!!, srcRect, topLeftCorner!!, null)
        canvas.drawBitmap(topRightBitmap!!, srcRect, topRightCorner!!, null)
        canvas.drawBitmap(bottomLeftBitmap!!, srcRect, bottomLeftCorner!!, null)
        canvas.drawBitmap(bottomRightBitmap!!, srcRect, bottomRightCorner!!, null)
    }

    /**
     * Reports whether touch editing is enabled.
     */
    override fun getIsOperation(): Boolean? = isOperation

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Touch state 1 is idle, 2 drags the whole rectangle and 3 resizes through the corner held in
     * dragHandle (1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right).
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isOperation) return isOperation

        // The base class result is kept, so a press outside both the handles and cropRect returns
        // whatever View decided.
        var handled: Boolean = super.onTouchEvent(event)

        val action = event.action
        val x = event.x
        val y = event.y

        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                var state = -1
                // Corners are tested in a fixed order, so when a small crop makes handles overlap,
                // the top-left handle wins.
                when {
                    topLeftCorner!!.contains(x, y) -> state = 1
                    topRightCorner!!.contains(x, y) -> state = 2
                    bottomLeftCorner!!.contains(x, y) -> state = 3
                    bottomRightCorner!!.contains(x, y) -> state = 4
                }
                if (state > 0) {
                    dragHandle = state
                    touchState = 3
                    handled = true
                } else if (cropRect.contains(x, y)) {
                    touchState = 2
                    handled = true
                }
            }
            // Lifting or cancelling ends any drag, so the next gesture must start with a fresh
            // press.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> touchState = 1
            MotionEvent.ACTION_MOVE -> {
                if (touchState == 2) {
                    val dx = x - lastX
                    val dy = y - lastY
                    lastCropRect.set(cropRect)
                    // After moving by the finger's delta, any side past bounds pushes the
                    // rectangle back without resizing it; bounds.left 0 and cropRect.left -20 give
                    // offset 20, shifting it right by 20.
                    translate(cropRect, dx, dy)

                    var offset = bounds.left - cropRect.left
                    if (offset > 0) translate(cropRect, offset, 0f)
                    offset = bounds.right - cropRect.right
                    if (offset < 0) translate(cropRect, offset, 0f)
                    offset = bounds.top - cropRect.top
                    if (offset > 0) translate(cropRect, 0f, offset)
                    offset = bounds.bottom - cropRect.bottom
                    if (offset < 0) translate(cropRect, 0f, offset)
                    invalidate()

                } else if (touchState == 3) {
                    lastCropRect.set(cropRect)
                    // The dragged corner jumps to the finger position rather than moving by a
                    // delta.
                    when (dragHandle) {
                        1 -> {
                            cropRect.left = x
                            cropRect.top = y
                        }
                        2 -> {
                            cropRect.right = x
                            cropRect.top = y
                        }
                        3 -> {
                            cropRect.left = x
                            cropRect.bottom = y
                        }
                        4 -> {
                            cropRect.right = x
                            cropRect.bottom = y
                        }
                    }
                    // Free mode checks each axis on its own: an axis that would shrink below
                    // handleSize keeps its previous edges while the other axis still follows the
                    // finger, and each edge is then clamped to bounds.
                    if (ratio < 0) {
                        if (cropRect.width() < handleSize) {
                            cropRect.left = lastCropRect.left
                            cropRect.right = lastCropRect.right
                        }
                        if (cropRect.height() < handleSize) {
                            cropRect.top = lastCropRect.top
                            cropRect.bottom = lastCropRect.bottom
                        }
                        if (cropRect.left < bounds.left) cropRect.left = bounds.left
                        if (cropRect.right > bounds.right) cropRect.right = bounds.right
                        if (cropRect.top < bounds.top) cropRect.top = bounds.top
                        if (cropRect.bottom > bounds.bottom) cropRect.bottom = bounds.bottom
                        invalidate()
                    } else { // 固定比例
                        // 根据宽度与比例调整下边或上边坐标
                        val width = cropRect.right - cropRect.left
                        // ratio is width over height, and the finger's y is replaced: with width
                        // 300 and ratio 1.5 the height becomes 200, set by moving the top edge for
                        // upper corners and the bottom edge for lower ones, so the opposite edge
                        // stays put.
                        when (dragHandle) {
                            1, 2 -> cropRect.top = cropRect.bottom - width / ratio
                            3, 4 -> cropRect.bottom = cropRect.top + width / ratio
                        }

                        // Unlike free mode nothing is clamped: a step that leaves bounds or drops
                        // below handleSize is undone whole, so the ratio stays exact.
                        if (
                            cropRect.left < bounds.left || cropRect.right > bounds.right ||
                            cropRect.top < bounds.top || cropRect.bottom > bounds.bottom ||
                            cropRect.width() < handleSize || cropRect.height() < handleSize
                        ) cropRect.set(lastCropRect)

                        invalidate()
                    }
                }
            }
        }
        lastX = x
        lastY = y
        return handled
    }

    /**
     * bounds and the crop start from the same rect, then the crop shrinks to 90% about its centre;
     * a 1000 by 800 rect leaves margins of 50 pixels left and right and 40 top and bottom.
     */
    fun setCropRect(rect: RectF) {
        this.bounds.set(rect)
        this.cropRect.set(rect)
        scale(this.cropRect, 0.9f)
        invalidate()
    }

    /**
     * Only stores the flag; nothing is redrawn.
     */
    override fun setIsOperation(isOperation: Boolean) {
        this.isOperation = isOperation
    }

    companion object {

        /**
         * Moves all four edges by the same amounts, so the size is kept.
         */
        fun translate(rect: RectF, dx: Float, dy: Float) {
            rect.left += dx
            rect.right += dx
            rect.top += dy
            rect.bottom += dy
        }
        
        /**
         * Resizes about the centre: dx is half the width change, negative when scale is below 1,
         * so left moves right and right moves left by the same amount.
         */
        fun scale(rect: RectF, scale: Float) {
            val dx: Float = (scale * rect.width() - rect.width()) / 2
            val dy: Float = (scale * rect.height() - rect.height()) / 2
            rect.left -= dx
            rect.top -= dy
            rect.right += dx
            rect.bottom += dy
        }
    }
}
