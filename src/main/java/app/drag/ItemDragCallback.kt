package app.drag

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Hooks a drag helper calls to move or swap items and to read each holder's drag flags.
 */
interface ItemDragCallback {
    fun onMoved(fromPosition: Int, toPosition: Int)
    fun swapItems(fromPosition: Int, toPosition: Int)
    fun getDragFlags(viewHolder: RecyclerView.ViewHolder): Int
    fun getItemView(viewHolder: RecyclerView.ViewHolder): View
}
