package com.bratalia.puzzle.adapter

import android.graphics.Canvas
import android.view.HapticFeedbackConstants
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.drag.ItemDragCallback

/**
 * 手势事件接口，外部实现后，对手势事件的处理
 * 如果需要去掉拖拽后透明、左右滑动的效果，重写[.onSelectedChanged] 和 [.onChildDraw] 即可
 *
 * @param actionCallback 手势事件接口
 */

class ItemTouchHelperCallback(private val dragFlags: Int, private val actionCallback: ItemDragCallback) :
    ItemTouchHelper.Callback() {
    /**
     * 移动的两个viewHolder的位置
     * 在移动过程中，从from位置，移动到to位置
     */
    private var fromPosition = 0
    private var toPosition = 0
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Reset at the start of each gesture, so a gesture that never moves reports
        // onDragFinished(0, 0) from clearView rather than the previous gesture's positions.
        fromPosition = 0
        toPosition = 0
        // The comparison is exact. Only a pure UP|DOWN drag gets UP as its swipe direction; any
        // other set, such as UP|DOWN|START, gets START.
        val swipeFlags = if (dragFlags == (ItemTouchHelper.UP or ItemTouchHelper.DOWN)) ItemTouchHelper.UP else ItemTouchHelper.START
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    /**
     * @param holder 拖动效果选中时，改变透明度
     * @param actionState 当前选中的action
     */
    override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(holder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
            holder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            holder.itemView.alpha = 0.5f
        }
    }

    /**
     * 拖拽结束后，恢复item的透明度
     *
     * @param recyclerView   RecyclerView
     * @param viewHolder     RecyclerView.ViewHolder
     */

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.alpha = 1.0f
        // Reports the pair last stored by onMoved. In a drag of several steps, fromPosition is
        // where the last step began, not where the gesture began.
        actionCallback.onDragFinished(fromPosition, toPosition)
    }

    override fun onMoved(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, fromPos: Int, target: RecyclerView.ViewHolder, toPos: Int, x: Int, y: Int) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
        fromPosition = fromPos
        toPosition = toPos
    }

    /**
     * 滑动时，限制Item的平移距离
     *
     * @param dX       移动的X轴距离
     */
    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The value from getMaxSwipeDistance is used as the largest leftward shift, in pixels.
            // For example, with 300 and dX = -450, translationX becomes -300.
            val maxSwipe = actionCallback.getMaxSwipeDistance(viewHolder)
            val itemView = actionCallback.getItemView(viewHolder)
            // 设置滑动的最大值
            if (dX < -maxSwipe) {
                itemView.translationX = (-maxSwipe).toFloat()
            } else {
                itemView.translationX = dX
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    /**
     * 处理拖拽
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // The data is swapped before returning true, because ItemTouchHelper follows a true result
        // with onMoved.
        actionCallback.swapItems(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }
}
