package app.drag

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Hooks a drag helper calls to swap items, to report a finished drag and to read each holder's
 * largest swipe distance.
 */
interface ItemDragCallback {
    fun onDragFinished(fromPosition: Int, toPosition: Int)
    fun swapItems(fromPosition: Int, toPosition: Int)
    fun getMaxSwipeDistance(viewHolder: RecyclerView.ViewHolder): Int
    fun getItemView(viewHolder: RecyclerView.ViewHolder): View
}
