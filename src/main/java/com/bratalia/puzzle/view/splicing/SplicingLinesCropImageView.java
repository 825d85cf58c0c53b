/*
 * Shows an image with a horizontal crop band that the user can drag by its top or bottom edge or
 * move as a whole, and turns that band into bitmap rows. The four crop edges are held by the
 * CropEdge constants rather than by this view. onLayout places them over the displayed image,
 * onTouchEvent picks a CropHandle on ACTION_DOWN and feeds it shifted finger positions on
 * ACTION_MOVE, and onDraw paints the box and grip lines from them. getCropBox reads the same edges
 * back and converts them through the image matrix into pixel rows of the bitmap.
 */
package com.bratalia.puzzle.view.splicing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import app.puzzle.core.crop.window.CropEdge;
import app.puzzle.core.crop.window.CropHandle;

import app.puzzle.core.util.touch.HandleUtil;

public class SplicingLinesCropImageView extends AppCompatImageView {

    /* ============================ 样式配置 ============================ */
    public Paint boxPaint;       // 裁剪框边框画笔（绘制裁剪区域边界）
    public Paint guidePaint;     // 裁剪框辅助画笔（预留，当前未使用）
    public Paint cornerPaint;    // 拖拽线画笔（绘制裁剪线）

    /**
     * 裁剪线属性（专属于拖拽线）
     */
    public float cornerOffset;        // 线与框线距离（5dp）
    public float lineThickness;       // 线条粗细（3dp）
    public float cornerLineLength;    // 水平线长度（40dp）
    /* ============================ 裁剪数据 ============================ */
    public RectF bitmapRect = new RectF();        // 图片实际显示区域（适配ImageView缩放后的rect）

    /**
     * 当前操作的控制点（上、下或中心）
     */
    public CropHandle activeHandle;

    // 交互配置
    public float touchSize; // 控制点触摸范围（HandleUtil.isInHorizontalTargetZone的容差，值24dp）
    public PointF touchOffset = new PointF();     // 触摸偏移（记录触摸点与控制点的偏差，拖拽更顺滑）

    // ========== 状态传递 ==========
    public boolean drawBox = true;

    /**
     * Both constructors run init, so every size and paint is set from the display density before
     * layout, drawing or touch handling read them.
     */
    public SplicingLinesCropImageView(Context context) { super(context); init(context); }
    public SplicingLinesCropImageView(Context context, AttributeSet attrs) { super(context, attrs); init(context); }

    /**
     * 初始化画笔与尺寸（按屏幕密度换算DP）
     *
     * @param context 上下文：用于获取屏幕密度（绘制参数适配不同设备）
     */
    public final void init(@NonNull Context context) {
        // 1. 裁剪框边框画笔：描边+红色
        boxPaint = new Paint();
        boxPaint.setStyle(Paint.Style.STROKE);
        // Each size is dp times density plus 0.5f, and the half pixel stays in the float rather
        // than rounding anything, so at density 3 this stroke is 9.5 px.
        boxPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density + 0.5f);
        boxPaint.setColor(Color.RED);

        // 2. 预留辅助画笔：同框边框风格
        guidePaint = new Paint();
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(1 * context.getResources().getDisplayMetrics().density + 0.5f);
        guidePaint.setColor(Color.RED);

        // 3. 拖拽线画笔：描边+红色+加粗
        cornerPaint = new Paint();
        cornerPaint.setStyle(Paint.Style.STROKE);
        // This 5dp stroke is wider than lineThickness (3dp), which onDraw only uses to space the
        // two grip lines apart, not as a stroke width.
        cornerPaint.setStrokeWidth(5 * context.getResources().getDisplayMetrics().density + 0.5f);
        cornerPaint.setColor(Color.RED);

        // 4. 触摸范围（值：24dp）
        touchSize = 24 * context.getResources().getDisplayMetrics().density + 0.5f;

        // 5. 线条参数
        lineThickness = 3 * context.getResources().getDisplayMetrics().density + 0.5f; // 线条粗细：3dp
        cornerOffset = 5 * context.getResources().getDisplayMetrics().density + 0.5f;        // 线与框线距离：5dp
        cornerLineLength = 40 * context.getResources().getDisplayMetrics().density + 0.5f;    // 水平线长度：40dp
    }

    /**
     * Returns {x, y, width, height, bitmapWidth, bitmapHeight} in bitmap pixels, with x always 0
     * and width the full bitmap width because only the vertical extent is cropped; returns null
     * when the drawable is not a BitmapDrawable, which includes having no drawable.
     */
    public int[] getCropBox() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return null;

        float[] matrixValues = new float[9];
        getImageMatrix().getValues(matrixValues);
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        // Negating the Y translation lets a view Y map to a bitmap Y as (viewY - transY) / scaleY;
        // the X values are not read because the box spans the full bitmap width.
        float offsetY = -matrixValues[Matrix.MTRANS_Y];

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        float startY = (CropEdge.TOP.getCoordinate() + offsetY) / scaleY;
        // The cast truncates, so a start of 800.7 becomes row 800.
        int top = (int) startY;
        // Example: transY 100, scaleY 0.5 and the top edge at view Y 500 give startY (500 - 100) /
        // 0.5 = 800; a crop height of 300 view px becomes 600 rows, capped at bitmap height 1200
        // minus 800, so height is 400.
        int height = (int) Math.min(CropEdge.getHeight() / scaleY, bitmap.getHeight() - startY);

        return new int[]{0, top, bitmap.getWidth(), height, bitmap.getWidth(), bitmap.getHeight()};
    }

    /**
     * 绘制裁剪框与上下两条拖拽线
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first so the box and grip lines land on top of it.
        super.onDraw(canvas);

        // ========== 仅当 drawBox 为真时绘制裁剪相关内容 ==========
        if (drawBox) {
            // 1. 绘制裁剪框边框（红色描边，提示裁剪范围）
            canvas.drawRect(
                    CropEdge.LEFT.getCoordinate(),
                    CropEdge.TOP.getCoordinate(),
                    CropEdge.RIGHT.getCoordinate(),
                    CropEdge.BOTTOM.getCoordinate(),
                    boxPaint
            );

            // 2. 在上、下边各绘制两条水平居中的短线（长40dp）作为拖拽提示
            // 步骤① 提取裁剪区域坐标
            float left = CropEdge.LEFT.getCoordinate();    // 裁剪区域左坐标
            float top = CropEdge.TOP.getCoordinate();      // 裁剪区域顶坐标
            float right = CropEdge.RIGHT.getCoordinate();  // 裁剪区域右坐标
            float bottom = CropEdge.BOTTOM.getCoordinate();// 裁剪区域底坐标

            // 步骤② 计算线与框边的偏移
            // 偏移量 = (线框距离5dp - 线条粗细) / 2
            float lineBoxOffset = (cornerOffset - lineThickness) / 2f;

            // 步骤③ 计算视图水平居中的X坐标（整数除法）
            int measuredWidth = getMeasuredWidth();        // 获取当前SplicingLinesCropImageView的测量宽
            // The division happens on ints before widening to float, so a measured width of 1081
            // gives 540, not 540.5.
            float centerX = measuredWidth / 2;             // 居中的X坐标

            // 步骤④ 计算水平线的左右坐标（以中心X为基准，长度40dp）
            float lineHalfLength = cornerLineLength / 2f;  // 水平线一半长度（左右各占一半）
            // The grip lines are centered on the whole view, not on the box's left and right
            // edges.
            float lineLeft = centerX - lineHalfLength;     // 水平线最左侧坐标（居中X减半长度）
            float lineRight = centerX + lineHalfLength;    // 水平线最右侧坐标（居中X加半长度）

            // 步骤⑤ 绘制水平线段
            // 顶边：上下各一条
            canvas.drawLine(
                    lineLeft, top - lineBoxOffset,  // 起点（左，向上偏移）
                    lineRight, top - lineBoxOffset, // 终点（右，向上偏移）
                    cornerPaint
            );
            canvas.drawLine(
                    lineLeft, top + lineBoxOffset,  // 起点（左，向下偏移）
                    lineRight, top + lineBoxOffset, // 终点（右，向下偏移）
                    cornerPaint
            );

            // 底边：上下各一条
            canvas.drawLine(
                    lineLeft, bottom - lineBoxOffset, // 起点（左，向上偏移）
                    lineRight, bottom - lineBoxOffset,// 终点（右，向上偏移）
                    cornerPaint
            );
            canvas.drawLine(
                    lineLeft, bottom + lineBoxOffset, // 起点（左，向下偏移）
                    lineRight, bottom + lineBoxOffset,// 终点（右，向下偏移）
                    cornerPaint
            );
        }
    }

    /**
     * 布局时按图片显示区域初始化裁剪框：顶边位于图片高度80%处，其余三边贴合图片
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so each pass moves all four edges back to these starting
        // positions.
        bitmapRect = getBitmapRect();
        CropEdge.LEFT.initCoordinate(bitmapRect.left);
        // Example: an image shown from y 100 with height 1000 puts the top edge at 1000 * 0.8 +
        // 100 = 900, so the initial band is the image's bottom fifth.
        CropEdge.TOP.initCoordinate((float) (bitmapRect.height() * 0.8 + bitmapRect.top));
        CropEdge.RIGHT.initCoordinate(bitmapRect.right);
        CropEdge.BOTTOM.initCoordinate(bitmapRect.bottom);
    }

    /**
     * 计算图片实际显示区域（适配ImageView缩放）
     * 作用：确保裁剪框不超出图片边界，裁剪结果准确
     */
    private RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) return new RectF();

        // 获取ImageView的缩放矩阵（包含图片缩放和位移）
        float[] matrixValues = new float[9];
        getImageMatrix().getValues(matrixValues);

        // 提取缩放比例（x/y轴）和偏移量（x/y轴）
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        // 计算图片原始宽高（未缩放时）
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        // 计算缩放后图片的实际宽高
        int scaledWidth = Math.round(drawableWidth * scaleX);
        int scaledHeight = Math.round(drawableHeight * scaleY);

        // 计算图片在ImageView中的位置（左/上/右/下）
        float left = Math.max(transX, 0);
        float top = Math.max(transY, 0);
        float right = Math.min(left + scaledWidth, getWidth());
        float bottom = Math.min(top + scaledHeight, getHeight());

        return new RectF(left, top, right, bottom);
    }

    /**
     * 触摸事件处理
     * 核心流程：DOWN（判断操作手柄）→ MOVE（更新裁剪框）→ UP（结束操作）
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view does not consume the event, so the gesture can be handled elsewhere.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            // ========== 按下：判断要操作的手柄 ==========
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();

                // 获取当前裁剪框四边坐标
                float left = CropEdge.LEFT.getCoordinate();
                float top = CropEdge.TOP.getCoordinate();
                float right = CropEdge.RIGHT.getCoordinate();
                float bottom = CropEdge.BOTTOM.getCoordinate();

                // 先重置当前手柄
                activeHandle = null;

                // 判断是否点击在上边、下边或裁剪框内部
                if (HandleUtil.isInHorizontalTargetZone(x, y, left, right, top, touchSize)) {
                    activeHandle = CropHandle.TOP;
                } else if (HandleUtil.isInHorizontalTargetZone(x, y, left, right, bottom, touchSize)) {
                    activeHandle = CropHandle.BOTTOM;
                } else if (x >= left && x <= right && y >= top && y <= bottom) {
                    // 点击在裁剪框内部：进入移动模式
                    activeHandle = CropHandle.CENTER;
                }

                // 记录触摸偏移（手柄位置 - 触摸位置，拖拽更顺滑），按手柄序号区分
                if (activeHandle != null) {
                    // Only TOP, BOTTOM and CENTER are ever assigned above.
                    switch (activeHandle) {
                        case TOP_LEFT: // 左上角
                            touchOffset.set(left - x, top - y);
                            break;
                        case TOP_RIGHT: // 右上角
                            touchOffset.set(right - x, top - y);
                            break;
                        case BOTTOM_LEFT: // 左下角
                            touchOffset.set(left - x, bottom - y);
                            break;
                        case BOTTOM_RIGHT: // 右下角
                            touchOffset.set(right - x, bottom - y);
                            break;
                        case LEFT: // 左边
                            touchOffset.set(left - x, 0);
                            break;
                        case TOP: // 上边
                            // Example: top at 400 and a touch at y 410 give an offset of -10, so a
                            // later move to y 510 passes 500 and the edge keeps its distance to
                            // the finger instead of jumping to it.
                            touchOffset.set(0, top - y);
                            break;
                        case RIGHT: // 右边
                            touchOffset.set(right - x, 0);
                            break;
                        case BOTTOM: // 下边
                            touchOffset.set(0, bottom - y);
                            break;
                        // The offset is to the box's middle, so MOVE passes the intended new
                        // center; with top 400, bottom 900 and a touch at y 600 the Y offset is
                        // 650 - 600 = 50.
                        case CENTER:
                            // 中心点击：记录与框中心的偏移（移动时保持偏移）
                            touchOffset.set((right + left) / 2 - x, (top + bottom) / 2 - y);
                            break;
                        default:
                            touchOffset.set(0, 0);
                            break;
                    }
                    invalidate(); // 刷新绘制
                }
                // DOWN is consumed even when no handle was hit, so this view keeps receiving the
                // rest of the gesture.
                return true;

            // ========== 移动：更新裁剪框尺寸 ==========
            case MotionEvent.ACTION_MOVE:
                if (activeHandle != null) {
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // 调用CropHandle的工具方法，按手柄类型更新裁剪框
                    activeHandle.updateCropWindow(moveX + touchOffset.x, moveY + touchOffset.y, bitmapRect);
                    invalidate(); // 实时刷新，显示拖拽效果
                }
                // 拦截父容器触摸（避免滑动冲突，确保拖拽流畅）
                getParent().requestDisallowInterceptTouchEvent(true);
                // Every MOVE is consumed, and with the disallow request above the parent does not
                // take over the drag, whether or not a handle is active.
                return true;

            // ========== 抬起：结束操作 ==========
            case MotionEvent.ACTION_UP:
                performClick(); // 触发点击事件（兼容无障碍服务）
                // activeHandle is not cleared here; the next ACTION_DOWN resets it before a handle
                // is picked again.
                return super.onTouchEvent(event);

            // ========== 取消：重置状态（如父容器拦截事件） ==========
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept again and drops the handle, so no further MOVE changes
                // the box until a new DOWN.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (activeHandle != null) {
                    activeHandle = null;
                    invalidate();
                }
                return true;
        }
        // Any other action value, including pointer events of a second finger because getAction()
        // is compared unmasked, is not consumed.
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Only hides or shows the box and grip lines; the CropEdge values and touch handling keep
     * working while they are hidden.
     */
    public void setDrawBox(boolean draw) {
        this.drawBox = draw;
        invalidate(); // 触发刷新
    }
}
