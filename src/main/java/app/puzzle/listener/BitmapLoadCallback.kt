/*
 * Glide calls onResourceReady with the loaded photo. It is pushed into EditImgActivity in this
 * order: its bitmap field, the zoomable image view, then the paint view's size.
 */
package app.puzzle.listener

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bratalia.puzzle.activity.EditImgActivity
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

/**
 * Receives the photo of the edit screen: it becomes the screen's bitmap, is shown fitted to the
 * image view (as the paint, mosaic and crop overlays fit it) and sizes the paint surface.
 */
class BitmapLoadCallback(val activity: EditImgActivity) : CustomTarget<Bitmap>() {

    /**
     * A resource already in ARGB_8888 is kept as delivered; any other config gets a new mutable
     * copy, and that copy is what every later step uses.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The tools read pixels and draw on copies of the same config, which needs a software
        // ARGB_8888 bitmap.
        val bitmap = if (resource.config == Bitmap.Config.ARGB_8888) resource
        else resource.copy(Bitmap.Config.ARGB_8888, true)
        activity.bitmap = bitmap
        activity.imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
        activity.imageViewTouch.setImageBitmap(bitmap)
        activity.paintView.setBitmapSize(bitmap.width, bitmap.height)
    }

    /**
     * Nothing is released when Glide clears the target.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
