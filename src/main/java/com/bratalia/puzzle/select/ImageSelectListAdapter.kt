/*
 * Backs the selection grid with a ListAdapter of MediaData, loads each thumbnail with Glide and
 * records picks as adapter positions in tap order. Single mode keeps the first tap and calls
 * SelectCallback. Multi mode toggles the item's selected flag, enforces maxSelectCount and
 * renumbers every selected cell. getSelectedItems reads the items at the stored positions in the
 * list currently shown.
 */
package com.bratalia.puzzle.select

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.linawlkj.ysbappp.R

class ImageSelectListAdapter(
    private val singleMode: Boolean, private val maxSelectCount: Int, private val selectCallback: SelectCallback?
) :
    ListAdapter<MediaData, RecyclerView.ViewHolder>(ImageSelectDiffCallback()) {
    /**
     * Holds adapter positions in the order they were picked; that order gives the badge numbers.
     */
    private val selectedPositions: MutableList<Int> = ArrayList(10)

    fun getSelectedItems(): ArrayList<MediaData> {
        val list: MutableList<MediaData> = ArrayList(selectedPositions.size)
        selectedPositions.forEach {
            list.add(getItem(it))
        }
        return ArrayList(list)
    }

    override fun submitList(list: List<MediaData>?) {
        // Passing a fresh copy means ListAdapter never sees the same list instance twice, since it
        // skips a submit of the list it already holds.
        super.submitList(list?.let { ArrayList(it) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent)
    }

    private fun createItemViewHolder(parent: ViewGroup): SelectViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_item_select_img_layout, parent, false)
        return SelectViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        onBindViewHolder(holder as SelectViewHolder, position)
    }

    private fun onBindViewHolder(holder: SelectViewHolder, position: Int) {
        val item = getItem(position)
        // Thumbnails are loaded at 200 by 200 and centre-cropped, with a placeholder shown while
        // loading.
        Glide.with(holder.itemView.context.applicationContext)
            .load(item.url).override(200, 200).centerCrop().apply(
                RequestOptions().placeholder(R.drawable.picture_image_placeholder)
            ).into(holder.imageView)
        if (item.selected) {
            if (holder.numberView.visibility != View.VISIBLE) {
                holder.numberView.visibility = View.VISIBLE
            }
            // The badge shows the 1-based rank in pick order; with positions [7, 2], cell 2 shows
            // 2.
            holder.numberView.text = "${selectedPositions.indexOf(holder.adapterPosition) + 1}"
        } else if (holder.numberView.visibility != View.INVISIBLE) {
            holder.numberView.visibility = View.INVISIBLE
            holder.numberView.text = ""
        }
        holder.itemView.setOnClickListener { onItemClick(holder, it) }
    }

    private fun onItemClick(holder: SelectViewHolder, view: View) {
        if (singleMode) {
            // In single mode only the first tap counts, and the item's selected flag is left
            // unchanged.
            if (selectedPositions.size == 0) {
                selectedPositions.add(holder.adapterPosition)
                selectCallback?.onSingleSelected()
            }
            return
        }
        val adapterPosition = holder.adapterPosition
        // A new pick is refused once the limit is reached, but deselecting still works; with max 3
        // and three picked, tapping a fourth shows the toast.
        if (!selectedPositions.contains(adapterPosition) && selectedPositions.size >= maxSelectCount) {
            Toast.makeText(holder.itemView.context, "最大只能选择${maxSelectCount}个", Toast.LENGTH_SHORT).show()
            return
        }
        val data = getItem(adapterPosition)
        data.selected = !data.selected
        if (selectedPositions.contains(adapterPosition)) {
            // On MutableList<Int> this removes the position value, not the index. The deselected
            // cell is refreshed here because the loop below no longer reaches it.
            selectedPositions.remove(adapterPosition)
            notifyItemChanged(adapterPosition)
        } else {
            selectedPositions.add(adapterPosition)
        }
        // Every remaining selected cell is rebound so its number follows the new order; removing
        // the first of three renumbers the others 1 and 2.
        selectedPositions.forEach { notifyItemChanged(it) }
    }

    inner class SelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.select_item_img)
        val numberView: TextView = itemView.findViewById(R.id.select_num)

    }

    class ImageSelectDiffCallback : DiffUtil.ItemCallback<MediaData>() {
        override fun areItemsTheSame(oldItem: MediaData, newItem: MediaData): Boolean {
            // Both checks compare the same five fields, selected included, so toggling a flag
            // makes an item count as a different item.
            return oldItem.realPath == newItem.realPath && oldItem.url == newItem.url && oldItem.name == newItem.name && oldItem.id == newItem.id && oldItem.selected == newItem.selected
        }

        override fun areContentsTheSame(oldItem: MediaData, newItem: MediaData): Boolean {
            return oldItem.realPath == newItem.realPath && oldItem.url == newItem.url && oldItem.name == newItem.name && oldItem.id == newItem.id && oldItem.selected == newItem.selected
        }
    }

    interface SelectCallback {
        // Called when an item is picked in single-select mode.
        fun onSingleSelected()
    }
}
