/*
 * Makes new ARGB_8888 bitmaps from a View or from a photo file; nothing is cached between calls.
 */
package app.common.base.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.View

/**
 * Bitmaps from views (watermarks) and from picked photo files.
 */
object BitmapUtils {
    /**
     * Draws view as it is laid out; a view that was never laid out is measured at its own size
     * first.
     */
    @JvmStatic
    fun createBitmapFromView(view: View): Bitmap {
        if (view.width <= 0 || view.height <= 0) {
            // An UNSPECIFIED spec of size 0 lets the view report the size it wants, and laying it
            // out at the origin turns that into its width and height.
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(spec, spec)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Decodes a photo file at full size in ARGB_8888, so pixel rows mean the same on every screen.
     */
    @JvmStatic
    fun getBitmap(path: String): Bitmap {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        // decodeFile gives null for a missing or undecodable file; that becomes an
        // IllegalArgumentException naming the path, so callers never get null.
        return BitmapFactory.decodeFile(path, options)
            ?: throw IllegalArgumentException("can't decode $path")
    }
}
