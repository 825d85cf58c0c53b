/*
 * Shows the selected photos in a vertical list that can be dragged up and down through
 * ItemTouchHelper. Bitmap loading, stitch-position calculation and saving run on IO coroutines
 * through LoadBitmapsCoroutine, StitchLoopCoroutine and SaveStitchCoroutine, which are given the
 * activity itself and its public lists and fields. A trim goes through openTrim, then request code
 * 155, then onActivityResult, which replaces the two rows' data, recuts their bitmaps and clears
 * firstIndex and secondIndex. The shared DialogHelper.dialog is dismissed and nulled on exit
 * confirm, on exit cancel and in onDestroy.
 */
package com.bratalia.puzzle.activity

import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.puzzle.dialog.DialogHelper
import app.puzzle.dialog.FileUtils
import app.puzzle.listener.LoadBitmapsCoroutine
import app.puzzle.listener.SaveStitchCoroutine
import app.puzzle.listener.StitchLoopCoroutine
import com.dotools.umlibrary.UMPostUtils
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.adapter.ItemTouchHelperCallback
import com.bratalia.puzzle.adapter.StitchAdapter
import com.bratalia.puzzle.base.BaseActivity
import com.bratalia.puzzle.bean.StitchBitmapData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Screen listing the chosen photos in stitch order. photoPaths, sourceBitmaps, bitmapDataList and
 * stitchedBitmaps are all read with the same row index, so entry i in each refers to the same
 * photo.
 */
class StitchActivity : BaseActivity() {
    var progressBar: ProgressBar? = null
    /**
     * Holds only the most recently launched background job. initData, the save click and
     * calculateStitchPositions each overwrite it, and onDestroy cancels whichever job it refers to
     * at that point.
     */
    var job: Job? = null
    lateinit var recyclerView: RecyclerView
    lateinit var stitchComplete: ImageView
    var photoPaths = ArrayList<String>()
    val adapter = StitchAdapter()
    /**
     * -1 means no pair has been sent for trimming. openTrim sets both indices and
     * onActivityResult resets them once the result is applied.
     */
    var firstIndex = -1
    var secondIndex = -1
    /**
     * Target file of the latest save, built in the save click as FileUtils.getPhotoDir() plus a
     * yyyy.MM.dd.HH.mm.ss timestamp and ".jpg".
     */
    var outputPath = ""
    /**
     * Trim data per row. In onActivityResult, top is used as the first kept row and bottom as the
     * kept height.
     */
    var bitmapDataList = ArrayList<StitchBitmapData>()
    /**
     * Full bitmaps per row. onActivityResult always recuts from these, so a second trim starts
     * from the whole image and not from an earlier cut.
     */
    var sourceBitmaps = ArrayList<Bitmap>()
    /**
     * Cut bitmaps per row. While this list is empty, openTrim returns at once and onActivityResult
     * skips both row updates.
     */
    var stitchedBitmaps = ArrayList<Bitmap>()
    override fun getLayoutId(): Int {
        return R.layout.activity_stitch
    }

    override fun initData() {
        // The launching intent must carry the photo_path string array, or the !! throws. Every
        // size branch copies the same paths in order, so three paths give a photoPaths list of
        // those three.
        val photos: Array<String> = intent.getStringArrayExtra("photo_path")!!
        photoPaths.clear()
        val photosList: List<String> = when (photos.size) {
            0 -> emptyList()
            1 -> listOf(photos[0])
            else -> ArrayList(
                listOf(
                    *photos
                )
            )
        }
        photoPaths.addAll(photosList)
        if (photoPaths.isEmpty()) {
            Toast.makeText(applicationContext, "加载图片出错 请重试", Toast.LENGTH_SHORT).show()
        } else {
            // A load job from here that is still active is cancelled before a new one is launched,
            // so only one such load runs.
            if (job != null && job!!.isActive) {
                job?.let {
                    it.cancel()
                }
            }
            job = CoroutineScope(Dispatchers.IO).launch {
                LoadBitmapsCoroutine.loadBitmaps(this@StitchActivity)
            }
        }
    }

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.stitch_toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { showExitDialog() }
        stitchComplete = findViewById(R.id.stitch_complete)

        recyclerView = findViewById(R.id.stitch_recyclerView)
        recyclerView.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    DividerItemDecoration.VERTICAL
                )
            )
            adapter = this@StitchActivity.adapter
        }
        adapter.setActionListener(itemClickListener)
        // Only UP and DOWN are passed as drag directions, together with the adapter. What a move
        // does is handled in ItemTouchHelperCallback.
        val itemTouchHelperCallback = ItemTouchHelperCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            adapter
        )
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        // The loading dialog's ProgressBar is stored in progressBar before the save job starts.
        stitchComplete.setOnClickListener {
            val sdf = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
            val currentTime = sdf.format(Calendar.getInstance().time)
            val newPicName = "$currentTime.jpg"
            outputPath = FileUtils.getPhotoDir() + newPicName
            progressBar = DialogHelper.showLoadingDialog(this, "正在保存中...")
            job = CoroutineScope(Dispatchers.IO).launch {
                SaveStitchCoroutine.saveStitch(this@StitchActivity, outputPath)
            }
        }
    }

    /**
     * Both the toolbar navigation and the back key use this. Confirm dismisses the shared dialog
     * and closes the screen, while cancel only dismisses it.
     */
    fun showExitDialog() {
        val okText = resources.getString(R.string.dialog_ok)
        val cancelText = resources.getString(R.string.dialog_no)
        DialogHelper.showConfirm(this,"提示","是否确定放弃编辑？",okText,cancelText,
            object : DialogHelper.DialogListener {
                override fun onConfirm() {
                    if (DialogHelper.dialog != null && DialogHelper.dialog!!.isShowing) {
                        DialogHelper.dialog!!.dismiss()
                        DialogHelper.dialog = null
                    }
                    finish()
                }
                override fun onCancel() {
                    if (DialogHelper.dialog != null && DialogHelper.dialog!!.isShowing) {
                        DialogHelper.dialog!!.dismiss()
                        DialogHelper.dialog = null
                    }
                }
            }
        )
    }

    val itemClickListener = StitchActivityListener()

    inner class StitchActivityListener : StitchAdapter.StitchItemListener {
        val activity: StitchActivity get() = this@StitchActivity
        // Both indices must be valid rows of bitmapDataList and photoPaths. The index pair, the
        // two StitchBitmapData and the two paths are all sent in first-then-second order, and
        // StitchTrimActivity and onActivityResult read them in that order.
        fun openTrim(view: View, first: Int, second: Int) {
            if (stitchedBitmaps.isEmpty()) return
            val intent = Intent(applicationContext, StitchTrimActivity::class.java)
            firstIndex = first
            secondIndex = second
            val index = intArrayOf(firstIndex, secondIndex)
            val bitmapData = arrayListOf(
                bitmapDataList[firstIndex],
                bitmapDataList[secondIndex],
            )
            intent.run {
                putExtra("image_adjustment_index", index)
                putParcelableArrayListExtra("image_adjustment_height", bitmapData)
                putExtra("photo_path", arrayOf(photoPaths[firstIndex],photoPaths[secondIndex]))
            }
            // 155 is the request code that onActivityResult checks for.
            startActivityForResult(intent,155)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked. The trim screen only attaches data on its OK path, so leaving
        // it by the toolbar gives null data here and nothing changes.
        if (requestCode == 155 && data != null) {
            val trimmed = data.getParcelableArrayListExtra<StitchBitmapData>("image_adjustment_request")
            trimmed?.let {
                // Element 0 belongs to firstIndex and element 1 to secondIndex, matching the order
                // sent in openTrim.
                val firstData = trimmed[0]
                if(stitchedBitmaps.isNotEmpty()) {
                    bitmapDataList[firstIndex] = firstData
                    val bitmap = sourceBitmaps[firstIndex]
                    // bottom is passed as a height, not as an end row: top 100 and bottom 800 give
                    // a strip 800 pixels tall, starting at row 100 of the full source bitmap.
                    stitchedBitmaps[firstIndex] = Bitmap.createBitmap(
                        bitmap, 0, firstData.top, bitmap.width, firstData.bottom
                    )
                }
                val secondData = trimmed[1]
                if(stitchedBitmaps.isNotEmpty()) {
                    bitmapDataList[secondIndex] = secondData
                    val bitmap = sourceBitmaps[secondIndex]
                    stitchedBitmaps[secondIndex] = Bitmap.createBitmap(
                        bitmap, 0, secondData.top, bitmap.width, secondData.bottom
                    )
                }
                // Both rows are redrawn only after the lists are updated, and then both indices go
                // back to -1.
                adapter.notifyItemChanged(firstIndex)
                adapter.notifyItemChanged(secondIndex)
                firstIndex = -1
                secondIndex = -1
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The latest job is cancelled and the shared dialog is dismissed, so neither outlives this
        // screen.
        if (job != null && job!!.isActive) {
            job?.let {
                it.cancel()
            }
        }
        if (DialogHelper.dialog != null && DialogHelper.dialog!!.isShowing) {
            DialogHelper.dialog!!.dismiss()
            DialogHelper.dialog = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key opens the exit dialog instead of finishing. Other keys get the default
        // handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            false
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are reported to UMPostUtils with this activity.
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    companion object {
        @JvmStatic
        fun calculateStitchPositions(activity: StitchActivity) {
            // A top_index extra takes priority. Without it, density 3 and a 72 px status bar give
            // 168 + 0.5 + 72 = 240.5, which toInt truncates to 240.
            val intent: Intent = activity.intent
            // Default top offset: status bar height plus 56dp
            val top = intent.getIntExtra(
                "top_index",
                (activity.applicationContext.resources.displayMetrics.density * 56f + 0.5f +
                    Resources.getSystem().getDimensionPixelSize(
                        Resources.getSystem().getIdentifier(
                            "status_bar_height",
                            "dimen", "android"
                        )
                    )).toInt()
            )
            activity.progressBar = DialogHelper.showLoadingDialog(activity, "正在计算拼接位置...")
            // The loading dialog is shown even when sourceBitmaps is empty, but the stitch loop
            // job is only launched when there are bitmaps.
            if (activity.sourceBitmaps.isNotEmpty()) {
                activity.job = CoroutineScope(Dispatchers.IO).launch {
                    StitchLoopCoroutine.stitchLoop(activity, top)
                }
            }
        }
    }
}
