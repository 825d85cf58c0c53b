/*
 * Receives each bitmap Glide loads for SplicingLinesActivity and cuts a horizontal strip from it
 * using the activity's cropBox. It appends the strip to activity.bitmap via mergeBitmaps, after a
 * one-pixel-high spacer. Load success and load failure both advance currentIndex and call
 * processPhotos, so the activity drives the loop.
 */
package app.puzzle.listener

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bratalia.puzzle.activity.SplicingLinesActivity

class SplicingBitmapTarget(val activity: SplicingLinesActivity) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val bitmap = resource
        val newBitmap = Bitmap.createBitmap(activity.imageWidth, 1, Bitmap.Config.RGB_565)
        try {
            val cropBox = activity.cropBox!!
            // cropBox values 1 and 3 are scaled by value 5 to rows of the loaded bitmap: with 200,
            // 400 and 1000 and a 3000-row bitmap, y = 600 and height = 1200.
            val y: Float = (cropBox[1].toFloat() / cropBox[5].toFloat() * bitmap.height)
            val height: Float = (cropBox[3].toFloat() / cropBox[5].toFloat() * bitmap.height)

            activity.bitmap = activity.mergeBitmaps(
                activity.bitmap,
                activity.mergeBitmaps(
                    newBitmap,
                    if (bitmap.width > 0 && height.toInt() > 0) try {
                        Bitmap.createBitmap(
                            bitmap,
                            0,
                            y.toInt(),
                            bitmap.width,
                            height.toInt()
                        )
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                        null
                    } else null
                )
            )
        } catch (oom: OutOfMemoryError) {
            newBitmap.recycle()
        }
        activity.currentIndex++
        activity.processPhotos()
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
    override fun onLoadFailed(
        errorDrawable: Drawable?,
    ) {
        activity.currentIndex++
        activity.processPhotos()
    }
}
