/*
 * Provides a drawing view that keeps an offscreen bitmap of a set size, shows it scaled into a
 * centered rectangle that keeps its aspect ratio, and lets touch strokes draw onto it. onLayout
 * computes bitmapRect from the view size and bitmapWidth/bitmapHeight. dispatchTouchEvent uses
 * that rectangle's scale to map screen points back into bitmap coordinates, then draws through
 * canvas. Each finished stroke is stored with its own copy of the paint, so undo can rebuild the
 * bitmap by replaying the list. setBitmapSize must be called with positive sizes before touches
 * draw, since it creates bitmap and canvas.
 */
package com.bratalia.puzzle.view.edit.paint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import app.base.edit.widget.operation.PaintHost
import com.bratalia.puzzle.doodle.paint.stroke.PaintStroke
import java.util.concurrent.CopyOnWriteArrayList

/**
 * desc   : 涂鸦自定义控件，支持长宽比不变缩放，无限撤销
 */
class PaintView : View, PaintHost {
    var strokeWidthDp: Int = 0
    /**
     * Used in onLayout as a margin on every side of the bitmap; it is computed only in initPaint,
     * from strokeWidthDp's value at that moment.
     */
    var strokeWidthPx = 0
    /**
     * 画笔
     */
    var paint : Paint? = null
    /**
     * 笔锋轨迹
     */
    var path: Path? = null
    /**
     * 画笔动作列表
     */
    val strokes: CopyOnWriteArrayList<PaintStroke> = CopyOnWriteArrayList<PaintStroke>()
    /**
     * 画笔绘制的位图
     */
    var bitmap: Bitmap? = null
    /**
     * 画图大小
     */
    var bitmapWidth = 0
    /**
     * Logical bitmap size; layout and touch mapping only act when both values are above zero.
     */
    var bitmapHeight = 0
    /**
     * 界面上的位图目标区域
     */
    var bitmapRect: Rect? = null
    /**
     * 操作区域是否在图片界限之外
     */
    var outOfBounds = false
    /**
     * Draws into bitmap and is replaced whenever bitmap is replaced.
     */
    var canvas: Canvas? = null
    /**
     * Gates all touch handling; while false, dispatchTouchEvent returns false at once and draws
     * nothing.
     */
    private var isOperation: Boolean = false

    constructor(context: Context) : super(context) {
        initPaint()
    }

    /** {@inheritDoc}  */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    /** {@inheritDoc}  */
    constructor(
        context: Context, attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initPaint()
    }

    fun initPaint() {
        paint =  Paint().apply {
            color = Color.RED
            isAntiAlias = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }

        // Converts dp to px with the display density, e.g. 3 dp at density 2.0 gives 6 px.
        strokeWidthPx = Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, strokeWidthDp.toFloat(), context.resources
                    .displayMetrics
            )
        )

        bitmapRect = Rect()
    }

    fun setColor(color: Int) {
        paint!!.color = color
    }


    fun setWidth(width: Float) {
        paint!!.strokeWidth = width
    }


    fun hasStrokes(): Boolean {
        return strokes.size > 0
    }

    /**
     * Bitmap.createBitmap rejects zero or negative sizes, so bitmapWidth and bitmapHeight must be
     * positive before this runs.
     */
    fun recreateBitmap() {
        // 每次都销毁并重建位图
        if (null != bitmap) {
            if (!bitmap!!.isRecycled) {
                bitmap!!.recycle()
            }
        }
        invalidate()

        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap!!)
    }

    override fun getIsOperation(): Boolean? {
        return null
    }

    override fun setIsOperation(isOperation: Boolean) {
        this.isOperation = isOperation
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (!isOperation) return isOperation
        val handled: Boolean = super.onTouchEvent(event)
        val x = event.x.toInt()
        val y = event.y.toInt()

        // Example: with bitmapWidth 1000 and a rect from left 40 to right 540, scale is 0.5, so a
        // touch at x = 140 maps to (140 - 40) / 0.5 = 200. The width scale also serves for y
        // because the rect keeps the bitmap's aspect ratio.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // 判断是否在图片范围
            outOfBounds = !(x >= bitmapRect!!.left && x <= bitmapRect!!.right && y >= bitmapRect!!.top && y <= bitmapRect!!.bottom)

            // 不能直接取bitmap.width和view的width比，因为长宽比不变缩放
            val scale = ((bitmapRect!!.right - bitmapRect!!.left).toFloat()) / bitmapWidth
            // 画布和屏幕不一致，要转换触摸坐标
            val drawX = ((x - bitmapRect!!.left) / scale).toInt()
            val drawY = ((y - bitmapRect!!.top) / scale).toInt()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 开始一根笔锋
                    path = Path()
                    path!!.moveTo(drawX.toFloat(), drawY.toFloat())
                    // Returning true on down consumes the gesture, so the following move and up
                    // events arrive here.
                    return true
                }

                // Outside the rect the path only moves, breaking the line, and the event falls
                // through to return handled.
                MotionEvent.ACTION_MOVE -> if (outOfBounds) {
                    // 超出范围就move，让笔停下
                    path?.moveTo(drawX.toFloat(), drawY.toFloat())
                } else {
                    // Each move draws the whole path built so far, not just the new segment, onto
                    // the bitmap.
                    path!!.lineTo(drawX.toFloat(), drawY.toFloat())
                    canvas!!.drawPath(path!!, paint!!)
                    // Schedules onDraw, which copies the updated bitmap to the screen.
                    postInvalidate()
                    return true
                }

                // The stored path object is not reused afterwards, because the next down event
                // creates a new Path.
                MotionEvent.ACTION_UP -> if (null != path) {
                    // 记录操作过程，因为paint后面还会改变，所以要复制
                    val paint = Paint().apply {
                        color = this@PaintView.paint!!.color
                        isAntiAlias = this@PaintView.paint!!.isAntiAlias
                        strokeJoin = this@PaintView.paint!!.strokeJoin
                        strokeCap = this@PaintView.paint!!.strokeCap
                        style = this@PaintView.paint!!.style
                        strokeWidth = this@PaintView.paint!!.strokeWidth
                    }
                    val paintStroke = PaintStroke(path!!, paint)


                    strokes.add(paintStroke)
                    // Draws the finished path with the live paint, whose settings match the copy
                    // just stored.
                    canvas!!.drawPath(path!!, this.paint!!)
                    postInvalidate()
                    return false
                }
            }
            return handled
        }
        // Reached when no bitmap size is set: the event is consumed but nothing is drawn.
        return true
    }

    /**
     * Example: with three strokes, undo drops the third and replays the first two onto a fresh
     * blank bitmap, so its cost grows with the number of strokes.
     */
    fun undo() {
        if (strokes.size > 0) {
// 移除最后一步画笔动作
            strokes.removeAt(strokes.size - 1)
            // 画笔由于不能直接操作已画的图像，所以只能保存每一步动作，每次都先擦除底图
            // 然后将所有记录的画笔动作作用于底图上
            recreateBitmap()
            for (stroke in strokes) {
                // Uses each stroke's copied paint, so color or width changes made later do not
                // alter it.
                canvas!!.drawPath(stroke.path, stroke.paint)
            }
            invalidate()
        }
    }

    /**
     * Empties the stroke list, so a later undo has nothing to replay, and draws on from a blank
     * bitmap.
     */
    fun clear() {
        // When bitmap is null there is no drawing to reset, and only the stroke list is emptied.
        if (null != bitmap) {
            if (!bitmap!!.isRecycled) {
                bitmap!!.recycle()
            }
            recreateBitmap()
        }
        strokes.clear()
    }


    fun getBitmapWidthSize(): Int {
        return bitmapWidth
    }


    fun getBitmapHeightSize(): Int {
        return bitmapHeight
    }

    fun getPaintBit(): Bitmap? {
        return bitmap
    }

    /**
     * Leaves bitmapWidth and bitmapHeight unchanged; touch mapping and recreateBitmap keep using
     * them.
     */
    fun setPaintBit(bitmap: Bitmap?) {
        this.bitmap = bitmap
        // Strokes are drawn through canvas, so it follows the new bitmap.
        bitmap?.let { canvas = Canvas(it) }
    }

    fun setBitmapSize(width: Int, height: Int) {
        bitmapWidth = width
        bitmapHeight = height
        recreateBitmap()
        requestLayout()
        invalidate()
    }

    /**
     * Frees the bitmap's pixel memory when the view leaves the window.
     */
    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 销毁内存中的位图
        if (null != bitmap) {
            if (!bitmap!!.isRecycled) {
                bitmap!!.recycle()
            }
        }
    }

    /**
     * Example: a 600x800 view, a margin of 0 and a 1000x500 bitmap give scaleX 0.6 and scaleY 1.6.
     * The smaller value, 0.6, is used, so the display is 600x300 and the rect is (0, 250, 600,
     * 550). Taking the smaller scale keeps the whole bitmap visible.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // 让截图居中且长宽比不变
            val w = right - left
            val h = bottom - top
            val scaleX = ((w - strokeWidthPx * 2).toFloat()) / bitmapWidth
            val scaleY = ((h - strokeWidthPx * 2).toFloat()) / bitmapHeight
            val scale = if (scaleX < scaleY) scaleX else scaleY
            val displayWidth = (bitmapWidth * scale).toInt()
            val displayHeight = (bitmapHeight * scale).toInt()
            val startX = (w - displayWidth) / 2
            val startY = (h - displayHeight) / 2
            // 显示区域也要控制好范围
            bitmapRect!!.set(startX, startY, startX + displayWidth, startY + displayHeight)
        }
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (null != bitmap) {
            // A null source rectangle draws the entire bitmap, scaled to fill bitmapRect.
            canvas.drawBitmap(bitmap!!, null, bitmapRect!!, null)
        }
    }

    /**
     * Defers entirely to View, so the size comes from the layout params.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
