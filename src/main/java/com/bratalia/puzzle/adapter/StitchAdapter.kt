/*
 * Lists the bitmaps to be stitched, each row with a delete button and up and down arrows that open
 * trimming between neighbouring images. As the ItemDragCallback for ItemTouchHelperCallback, it
 * swaps entries in its own list and in the host activity's parallel lists on every move step, then
 * rebinds all rows when the drag ends. Deleting removes the same index from four activity lists
 * and refreshes through the activity's adapter. Arrow clicks pass an index pair to the listener's
 * openTrim. The listener must be set and must be a StitchActivity.StitchActivityListener for
 * delete, reorder sync and trim to reach the activity.
 */
package com.bratalia.puzzle.adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.drag.ItemDragCallback
import com.dotools.umlibrary.UMPostUtils
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.activity.StitchActivity
import java.util.Collections

class StitchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ItemDragCallback {
    /**
     * setBitmaps replaces this with the caller's list, and swapItems reorders that same list in
     * place.
     */
    private var bitmaps: ArrayList<Bitmap> = ArrayList()
    private var actionListener: StitchItemListener? = null

    /**
     * Has no members of its own. Handlers cast it to StitchActivity.StitchActivityListener.
     */
    interface StitchItemListener
    //抽象方法
    override fun getItemCount(): Int {
        return bitmaps.size
    }

    //响应点击事件
    fun setActionListener(listener: StitchItemListener) {
        this.actionListener = listener
    }

    /** ------------------------------------------回调------------------------------------------ */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createStitchViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder as StitchViewHolder,position)
    }

    class StitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemImage = itemView.findViewById<ImageView>(R.id.item_stitch_img)
        val topAdjustImage = itemView.findViewById<ImageView>(R.id.adjustment_top_img)
        val deleteLayout = itemView.findViewById<RelativeLayout>(R.id.delete_layout)
        private val moveLayout = itemView.findViewById<RelativeLayout>(R.id.move_layout)
        val bottomAdjustImage = itemView.findViewById<ImageView>(R.id.adjustment_bottom_img)
    }

    private fun createStitchViewHolder(parent: ViewGroup): StitchViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_stitch, parent, false)
        return StitchViewHolder(view)
    }

    fun onBindViewHolder(holder: StitchViewHolder, i: Int) {
        holder.itemImage.setImageBitmap(bitmaps[holder.bindingAdapterPosition])
        holder.deleteLayout.setOnClickListener { v: View? ->
            onDeleteClick(this, holder, v)
        }
        // Click handlers are rebound each time, and each reads the holder's position only when
        // clicked.
        holder.topAdjustImage.setOnClickListener { v: View ->
            onTrimWithAboveClick(holder,this, v)
        }
        holder.bottomAdjustImage.setOnClickListener { v: View ->
            onTrimWithBelowClick(holder, this, v)
        }
        //至少要保存两个图片
        if (bitmaps.size == 2)
            // With exactly two images the delete button is hidden, because onDeleteClick refuses
            // to go below two. A recycled row shows it again for a longer list.
            holder.deleteLayout.visibility = View.INVISIBLE
        else
            holder.deleteLayout.visibility = View.VISIBLE
        // Both arrows are reset to visible first, because a recycled holder may still have one
        // hidden. For three items, row 0 hides the top arrow, row 2 hides the bottom arrow, and
        // row 1 shows both.
        holder.bottomAdjustImage.visibility = View.VISIBLE
        holder.topAdjustImage.visibility = View.VISIBLE
        //第一个图片就不要上移了
        if (i == 0) {
            holder.topAdjustImage.visibility = View.INVISIBLE
            //最后一个图片就不要下移了
        } else if (i == bitmaps.size - 1) {
            holder.bottomAdjustImage.visibility = View.INVISIBLE
        }
    }

    /** ------------------------------------------拖拽回调------------------------------------------ */
    @SuppressLint("NotifyDataSetChanged")
    override fun onDragFinished(fromPosition: Int, toPosition: Int) {
        // Called from clearView when the gesture ends. Rebinding every row recomputes the arrow
        // and delete visibility for the new order. The positions are not used.
        notifyDataSetChanged() //重新绑定数据
    }

    override fun swapItems(fromPosition: Int, toPosition: Int) {
        // ItemTouchHelperCallback.onMove calls this with the dragged and target adapter positions
        // for each move step. Swapping per step keeps the list aligned with what the user sees.
        Collections.swap(bitmaps, fromPosition, toPosition)
        if (actionListener != null) {
            val mylistener = actionListener as StitchActivity.StitchActivityListener
            // sourceBitmaps, bitmapDataList and photoPaths are swapped together with bitmaps, but
            // only when sourceBitmaps has entries. This keeps their indices matching the rows.
            if (mylistener.activity.sourceBitmaps.isNotEmpty()) {
                Collections.swap(mylistener.activity.sourceBitmaps, fromPosition, toPosition)
                Collections.swap(mylistener.activity.bitmapDataList, fromPosition, toPosition)
                Collections.swap(mylistener.activity.photoPaths, fromPosition, toPosition)
            }
        }
        // Only animates the move. Arrow visibility is refreshed later in onDragFinished.
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun getItemView(viewHolder: RecyclerView.ViewHolder): View {
        return viewHolder.itemView
    }

    override fun getMaxSwipeDistance(viewHolder: RecyclerView.ViewHolder): Int {
        // ItemTouchHelperCallback.onChildDraw uses this value to limit a leftward swipe. A
        // 1080-pixel-wide row with dX = -1500 is held at -1080.
        return viewHolder.itemView.width
    }

    /** ------------------------------------------逻辑------------------------------------------ */
    @SuppressLint("NotifyDataSetChanged")
    //显示拼接的Bitmap图片
    fun setBitmaps(stitchBitmapList: ArrayList<Bitmap>) {
        // Stores the given list itself and rebinds all rows.
        bitmaps = stitchBitmapList
        notifyDataSetChanged()
    }

    companion object {
        private fun onDeleteClick(adapter: StitchAdapter, holder: StitchViewHolder, v: View?) {
            //------------------------------------------判断操作------------------------------------------
            if (adapter.bitmaps.size > 2) {
                if (adapter.actionListener != null) {
                    // This is NO_POSITION (-1) if the holder is no longer bound. The position >= 0
                    // check below then skips removal.
                    val position = holder.bindingAdapterPosition
                    val mylistener = adapter.actionListener as StitchActivity.StitchActivityListener
                    // The event is logged before the sourceBitmaps and position checks, so it is
                    // counted even when nothing is removed.
                    UMPostUtils.onEvent(mylistener.activity.applicationContext, "long_pic_delete")
                    if (mylistener.activity.sourceBitmaps.isNotEmpty() && position >= 0) {
                        // The same index is removed from all four activity lists so they stay
                        // aligned. The refresh goes through the activity's adapter rather than
                        // this instance.
                        mylistener.activity.sourceBitmaps.removeAt(position)
                        mylistener.activity.stitchedBitmaps.removeAt(position)
                        mylistener.activity.bitmapDataList.removeAt(position)
                        mylistener.activity.photoPaths.removeAt(position)
                        mylistener.activity.adapter.notifyDataSetChanged()
                    }
                }
            } else {
                Toast.makeText(holder.itemView.context.applicationContext, "至少两张图片才能拼接", Toast.LENGTH_SHORT).show()
            }
        }

        private fun onTrimWithAboveClick(holder: StitchViewHolder, adapter: StitchAdapter, v: View){
            // For row 3 this requests trimming between items 2 and 3.
            val position = holder.bindingAdapterPosition
            if (adapter.actionListener != null){
                val mylistener = adapter.actionListener as StitchActivity.StitchActivityListener
                // Opens the trim screen for this item and the previous one. The top arrow is hidden
                // on the first item, so position - 1 is normally at least 0.
                mylistener.openTrim(v, position - 1, position)
            }
        }

        private fun onTrimWithBelowClick(holder: StitchViewHolder, adapter: StitchAdapter, v: View){
            // For row 3 this requests trimming between items 3 and 4.
            val position = holder.bindingAdapterPosition
            if (adapter.actionListener != null){
                val mylistener = adapter.actionListener as StitchActivity.StitchActivityListener
                // Opens the trim screen for this item and the next one. The bottom arrow is hidden
                // on the last item.
                mylistener.openTrim(v, position, position + 1)
            }
        }
    }
}
