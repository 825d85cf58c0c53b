/*
 * Shows photos from a list of PhotoBean as 150x150 thumbnails loaded through Glide, with an
 * optional selection mode that reveals a checkbox on each row. Checking or unchecking a row flips
 * the bean's isSelected in place, adds or removes that bean in the host activity's selectedPhotos,
 * and updates the activity's multipleText label. Outside selection mode, tapping a row records the
 * bean on the activity and opens PreviewImgActivity for it. Both handlers reach the activity
 * through the listener given to setListener, so without one, checks only flip the bean and taps do
 * nothing.
 */
package com.bratalia.puzzle.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.puzzle.dialog.AppRequestManager
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.activity.MyActivity
import com.bratalia.puzzle.activity.PreviewImgActivity
import com.bratalia.puzzle.bean.PhotoBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

class MyPhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setPhotos runs. getItemCount then reports 0, so no row is bound against a
     * missing list.
     */
    private var photoList: List<PhotoBean>? = null
    /**
     * When false, checkboxes are hidden and a tap opens the preview. When true, checkboxes show
     * and taps are ignored.
     */
    private var selectionMode = false
    private var listener: PhotoItemListener? = null

    /**
     * Declares no members. The companion handlers cast the stored listener to
     * MyActivity.PhotoActivityListener to reach its activity.
     */
    interface PhotoItemListener

    override fun getItemCount(): Int {
        return photoList?.size ?: 0
    }

    fun setListener(listener: PhotoItemListener) {
        this.listener = listener
    }

    /**
     * RecyclerView中设置图片数据
     */
    fun setPhotos(pbList: List<PhotoBean>?) {
        // Keeps the caller's list reference, so the isSelected flips made in onCheckedChanged are
        // seen by whoever holds the same beans.
        photoList = pbList
        notifyDataSetChanged()
    }

    fun toggleSelectionMode() {
        // Every row is rebound so each checkbox is shown or hidden to match the new mode.
        selectionMode = !selectionMode
        notifyDataSetChanged()
    }

    /** ------------------------------------------回调------------------------------------------ */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createImgViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates MyImgViewHolder, so this cast matches every holder
        // it receives.
        onBindViewHolder(holder as MyImgViewHolder,position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        onViewRecycled(holder as MyImgViewHolder)
    }

    inner class MyImgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.my_item_img)
        val checkBox: CheckBox = itemView.findViewById(R.id.my_item_box)
    }

    fun createImgViewHolder(parent: ViewGroup): MyImgViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_my_photo, parent, false)
        return MyImgViewHolder(view)
    }

    fun onBindViewHolder(holder: MyImgViewHolder, i: Int) {
        val requestManager = Glide.with(holder.itemView.context) as AppRequestManager
        val path = photoList!![i].path
        val requestBuilder = requestManager.asDrawable().load(path)
        // 加载150x150的缩略图，带300ms淡入效果
        val transitionOptions = DrawableTransitionOptions()
        // Fades the loaded drawable in over 300 ms. With cross-fade disabled, the previous
        // drawable is not faded out at the same time.
        val crossFadeFactory = DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(false).build()
        transitionOptions.crossFade(crossFadeFactory)
        requestBuilder.transition(transitionOptions).centerCrop().override(150, 150).into(holder.imageView)
        // The listener is replaced on every bind, so a recycled holder never keeps a closure for
        // an earlier row. Because it is set before isChecked below, that assignment also goes
        // through onCheckedChanged.
        holder.checkBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            onCheckedChanged(holder,this, buttonView, isChecked)
        }

        // 设置CheckBox选中状态
        if (selectionMode) {
            holder.checkBox.isChecked=photoList!![i].isSelected
            holder.checkBox.visibility=View.VISIBLE
        } else {
            holder.checkBox.visibility=View.GONE
        }
        holder.itemView.setOnClickListener { v: View? ->
            onItemClick(this, holder, v)
        }
    }

    fun onViewRecycled(holder: MyImgViewHolder) {
        // Cancels any pending load for this image view, so a late result cannot appear in a row
        // that now shows another photo.
        Glide.with(holder.itemView.context).clear(holder.imageView)
        super.onViewRecycled(holder)
    }

    companion object {
        private fun onCheckedChanged(holder: MyImgViewHolder, adapter: MyPhotoAdapter, buttonView: CompoundButton?, isChecked: Boolean) {
            // The position is read when the event fires rather than captured at bind time, so it
            // follows later moves.
            val position = holder.adapterPosition
            // 绑定时设置选中状态也会回调，状态未变则不处理
            if (adapter.photoList!![position].isSelected == isChecked) return
            // After the equality check above, this flip always leaves isSelected equal to
            // isChecked.
            adapter.photoList!![position].isSelected=!adapter.photoList!![position].isSelected

            if (adapter.listener != null) {

                //----------------------------------------保存已选图片数据----------------------------------------
                val selectedPhoto = adapter.photoList!![position]

                val mylistener = adapter.listener as MyActivity.PhotoActivityListener
                // With selectedPhotos empty, checking A adds it and sets the label to the delete
                // text. Unchecking A then removes it, the set is empty, and the label becomes the
                // dialog_no text. If B is still selected, the label stays unchanged.
                if (mylistener.activity.selectedPhotos.contains(selectedPhoto))
                {
                    mylistener.activity.selectedPhotos.remove(selectedPhoto)
                    //----------------------------------------toggle选中-----------------------------------------
                    if (mylistener.activity.selectedPhotos.isNullOrEmpty())
                        mylistener.activity.multipleText.text=
                            mylistener.activity.resources.getString(R.string.dialog_no)
                }
                else{
                    mylistener.activity.selectedPhotos.add(selectedPhoto)
                    //----------------------------------------toggle选中-----------------------------------------
                    mylistener.activity.multipleText.text= mylistener.activity.
                    resources.getString(R.string.delete)
                }
            }
        }

        private fun onItemClick(adapter: MyPhotoAdapter, holder: MyImgViewHolder, v: View?) {
            if (!adapter.selectionMode) {
                if (adapter.listener != null) {
                    val selectedPhoto = adapter.photoList!![holder.adapterPosition]
                    val mylistener = adapter.listener as MyActivity.PhotoActivityListener
                    // The tapped bean is stored on the activity before launch, so it is available
                    // when the result returns.
                    mylistener.activity.selectedPhoto = selectedPhoto
                    //启动PreviewActivity查看原始图片
                    val intent =
                        Intent(mylistener.activity, PreviewImgActivity::class.java)
                    intent.putExtra("photo_path", selectedPhoto.path)
                    intent.putExtra("photo_name", selectedPhoto.name)
                    intent.putExtra("show_ad", false)
                    // The preview's result is delivered to the activity's onActivityResult under
                    // request code 23.
                    mylistener.activity.startActivityForResult(intent, 23)
                }
            }
        }
    }
}
