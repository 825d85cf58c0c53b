/*
 * initData shows the first photo in cropView. onComplete takes the crop box and the shown bitmap,
 * opens a progress dialog and starts processPhotos at index 1. Each later photo goes to a
 * SplicingBitmapTarget built with this activity, and past the last one bitmap is saved and opened
 * in PreviewImgActivity.
 */
package com.bratalia.puzzle.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.puzzle.dialog.DialogHelper
import app.puzzle.dialog.FileUtils
import app.puzzle.listener.SplicingBitmapTarget
import app.util.AppUtils
import com.bratalia.puzzle.base.BaseActivity
import com.bratalia.puzzle.view.splicing.SplicingLinesCropImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.linawlkj.ysbappp.R
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Subtitle splicing: the user places the subtitle band on the first photo. The result is the first
 * photo whole, then for each further photo a 1-px row and the same band of that photo (top and
 * height as fractions of each photo's height).
 */
class SplicingLinesActivity : BaseActivity() {
    lateinit var cropView: SplicingLinesCropImageView
    var photoPaths = ArrayList<String>()
    var imageWidth = 0
    var cropBox: IntArray? = null
    /**
     * Starts as the first photo's shown bitmap; its value when the photos run out is what gets
     * saved.
     */
    var bitmap: Bitmap? = null
    /**
     * Index of the next photo to load; photo 0 is already in bitmap, so counting starts at 1.
     */
    var currentIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_splicing_lines
    }

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.splicing_toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        cropView = findViewById(R.id.splicing_crop_view)
        findViewById<TextView>(R.id.splicing_complete).setOnClickListener { onComplete() }
    }

    override fun initData() {
        // The !! makes a missing extra throw here, and photoPaths[0] below needs at least one
        // path.
        photoPaths.addAll(intent.getStringArrayExtra("photo_path")!!)
        // Shown at full size, so the first photo's own pixels go whole into the result. The merge
        // draws on a software Canvas, which cannot take hardware bitmaps.
        Glide.with(this).asBitmap().load(photoPaths[0]).override(Target.SIZE_ORIGINAL)
            .disallowHardwareConfig().into(cropView)
    }

    /**
     * Does nothing until the first photo is shown.
     */
    fun onComplete() {
        val box = cropView.getCropBox() ?: return
        cropBox = box
        bitmap = (cropView.drawable as BitmapDrawable).bitmap
        // imageWidth comes from the first photo; mergeBitmaps keeps top's width, so a result built
        // with this bitmap as top stays this wide.
        imageWidth = bitmap!!.width
        currentIndex = 1
        DialogHelper.showProgress(this, getString(R.string.splicing_making))
        processPhotos()
    }

    /**
     * Loads the photo at currentIndex; SplicingBitmapTarget appends its band and calls back here.
     * After the last photo the result is saved and shown in the preview.
     */
    fun processPhotos() {
        // Each call handles one photo, and the next call comes from the target's callback, so
        // there is no loop here.
        if (currentIndex < photoPaths.size) {
            Glide.with(this).asBitmap().load(photoPaths[currentIndex]).disallowHardwareConfig()
                .into(SplicingBitmapTarget(this))
            return
        }
        val sdf = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
        // getPhotoDir is joined with no separator, so it must end in one.
        val outputPath = FileUtils.getPhotoDir() + sdf.format(Calendar.getInstance().time) + ".jpg"
        FileUtils.ensureDir(FileUtils.getPhotoDir())
        AppUtils.saveBitmap(bitmap!!, outputPath, Bitmap.CompressFormat.JPEG)
        FileUtils.scanMedia(applicationContext, outputPath)
        val dialog = DialogHelper.dialog
        // Only a showing dialog is dismissed and cleared from DialogHelper.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            DialogHelper.dialog = null
        }
        val intent = Intent(applicationContext, PreviewImgActivity::class.java)
        intent.putExtra("photo_path", outputPath)
        startActivity(intent)
        // finish comes after startActivity, so going back from the preview skips this screen.
        finish()
    }

    /**
     * Stacks bottom under top, scaled to top's width. Either may be null; then the other is
     * returned.
     */
    fun mergeBitmaps(top: Bitmap?, bottom: Bitmap?): Bitmap? {
        // (null, null) gives null; only two real bitmaps produce a new stacked one.
        if (top == null) return bottom
        if (bottom == null) return top
        return AppUtils.stackBitmaps(top, bottom)
    }
}
