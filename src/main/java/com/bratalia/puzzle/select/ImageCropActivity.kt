/*
 * Lets the user crop an image file whose path comes in the "path" intent extra, at an aspect ratio
 * taken from the "x" and "y" extras. The outcome goes to the crop callback held by the
 * ImageSelector singleton: back navigation reports cancellation, and confirming reports the
 * cropped bitmap.
 */
package com.bratalia.puzzle.select

import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.media.ImageSelector
import com.linawlkj.ysbappp.R
import com.naver.android.helloyako.imagecrop.view.ImageCropView
import com.bratalia.puzzle.base.BaseActivity

class ImageCropActivity : BaseActivity() {
    private lateinit var imageCropView: ImageCropView
    private lateinit var cropOkButton: ImageView
    private var imagePath: String? = null

    override fun getLayoutId() = R.layout.activity_img_crop

    override fun initView() {
        findViewById<Toolbar>(R.id.crop_img_toolbar).setNavigationOnClickListener { _ ->
            finish()
            // The callback is optional; if none is registered, closing the screen is the only
            // effect.
            ImageSelector.getInstance().cropCallback?.cropCancel()
        }
        imageCropView = findViewById(R.id.imageCropView)
        cropOkButton = findViewById(R.id.crop_ok)
        imagePath = intent.getStringExtra("path")
        // With no path, neither the confirm listener nor the image is set up, so only the toast
        // and the toolbar's back action remain.
        if (imagePath == null) {
            Toast.makeText(applicationContext, "加载图片失败 请重试", Toast.LENGTH_SHORT).show()
        } else {
            cropOkButton.setOnClickListener {
                val bitmap = imageCropView.croppedImage
                if (null != bitmap) {
                    finish()
                    ImageSelector.getInstance().cropCallback?.cropImage(bitmap)
                } else {
                    Toast.makeText(applicationContext, "裁剪图片失败 请重试", Toast.LENGTH_SHORT).show()
                    // On a null crop neither cropImage nor cropCancel is called, so the caller
                    // gets no result.
                    finish()
                }
            }
            imageCropView.setImageFilePath(imagePath)
            // Missing extras default to 9 by 16; for example, passing only x=1 gives a 1:16 ratio.
            imageCropView.setAspectRatio(intent.getIntExtra("x", 9), intent.getIntExtra("y", 16))
        }
    }

    override fun initData() {

    }
}
