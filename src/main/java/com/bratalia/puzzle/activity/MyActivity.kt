/*
 * Lists the photos in FileUtils.getPhotoDir() in a grid and lets the user select several to
 * delete. initView finds the toolbar, grid and multi-select label. initData then builds the
 * adapter and starts a background load that posts the list back on the UI thread, so initView must
 * run first. The activity shares photos, selectedPhotos and selectedPhoto with the listener it
 * gives the adapter. A result for request code 23 removes selectedPhoto from photos and refreshes
 * the grid.
 */
package com.bratalia.puzzle.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.puzzle.dialog.DialogHelper
import app.puzzle.dialog.FileUtils
import app.puzzle.listener.PhotoDeleteListener
import com.dotools.umlibrary.UMPostUtils
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.adapter.MyPhotoAdapter
import com.bratalia.puzzle.base.BaseActivity
import com.bratalia.puzzle.bean.PhotoBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MyActivity : BaseActivity() {
    /**
     * Coroutine that reads the photo directory; it is kept so onDestroy can cancel it.
     */
    private var loadJob: Job? = null

    lateinit var photoRecyclerView: RecyclerView
    lateinit var multipleText: TextView

    /**
     * Null until the background load returns. It is written on an IO thread and read on the UI
     * thread.
     */
    var photos: ArrayList<PhotoBean>? = null

    /**
     * toggleMultiple checks only whether this is empty, to choose between confirming a delete and
     * leaving multi-select mode.
     */
    var selectedPhotos = arrayListOf<PhotoBean>()

    var selectedPhoto: PhotoBean? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 删除图片后，从列表中移除
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            // If selectedPhoto is null or no longer in the list, nothing is removed, but the list
            // is still handed back to the adapter below.
            photos?.remove(selectedPhoto)
            photos?.let {
                photoAdapter.setPhotos(it)
            }
        }
    }

    /**
     * Must match the adapter's selection mode. Every branch of toggleMultiple that flips this flag
     * also calls toggleSelectionMode once.
     */
    var isMultipleMode = false

    /**
     * 多选图片
     */
    fun toggleMultiple(v: View) {
        // Three cases: when not in mode, enter it. When in mode with a selection, ask to delete
        // and stay in mode. When in mode with nothing selected, leave mode and restore the label.
        if (isMultipleMode) {
            if (selectedPhotos.isNotEmpty()) {
                UMPostUtils.onEvent(applicationContext,"mypic_delete")
                DialogHelper.showConfirm(this,
                        resources.getString(R.string.dialog_delete_tip),
                        resources.getString(R.string.dialog_delete_multiple_pic),
                        resources.getString(R.string.dialog_ok),
                        resources.getString(R.string.dialog_no),
                        PhotoDeleteListener(this))
            } else {
                multipleText.text = resources.getString(R.string.multiple)
                photoAdapter.toggleSelectionMode()
                isMultipleMode = false
            }
        } else {
            isMultipleMode = true
            // While in mode, the label shows the dialog's cancel text.
            multipleText.text = resources.getString(R.string.dialog_no)
            photoAdapter.toggleSelectionMode()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
    }

    /**
     * 点击返回事件
     */
    fun onNavigationClick(v: View) {
        finish()
    }

    override fun initData() {
        multipleText.setOnClickListener {
            // 多选图片
            toggleMultiple(it)
        }

        // Four columns per row.
        photoRecyclerView.layoutManager = GridLayoutManager(this, 4)
        photoAdapter = MyPhotoAdapter()
        // The adapter opens the preview itself (request 23) and keeps the selection here.
        photoAdapter.setListener(PhotoActivityListener(this))
        photoRecyclerView.adapter = photoAdapter

        loadJob = CoroutineScope(Dispatchers.IO).launch {
            photos = FileUtils.listPhotos(FileUtils.getPhotoDir());
            // If the listing is null, the adapter gets no data and the label keeps its layout
            // visibility.
            if (photos != null) {
                runOnUiThread {
                    photoAdapter.setPhotos(photos)
                    // Multi-select is offered only from two photos up: one photo hides the label,
                    // and two or more show it.
                    if (photos!!.size >= 2) {
                        multipleText.visibility = View.VISIBLE
                    } else {
                        multipleText.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    /**
     * Assigned in initData. onActivityResult and toggleMultiple use it, so they must not run
     * before initData.
     */
    lateinit var photoAdapter: MyPhotoAdapter

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.my_toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            // 返回事件
            onNavigationClick(it)
        }

        photoRecyclerView = findViewById(R.id.my_photo_list)
        multipleText = findViewById(R.id.multiple_text)
    }

    /**
     * The listener MyPhotoAdapter casts to: it reaches the selection and the views through activity.
     */
    class PhotoActivityListener(val activity: MyActivity) : MyPhotoAdapter.PhotoItemListener

}
