package app.puzzle.listener

import android.graphics.Bitmap
import android.view.View
import com.bratalia.puzzle.activity.GongGeActivity

/**
 * Shows split pieces in the grid's cells, in order. The pieces replace those of any earlier
 * split, so only the shown ones are saved.
 */
class ImageShowListener(val activity: GongGeActivity) {
    fun onShow(pieces: ArrayList<Bitmap>) {
        activity.bitmaps = pieces
        for (i in pieces.indices) {
            activity.imageViews[i].setImageBitmap(pieces[i])
            activity.imageViews[i].visibility = View.VISIBLE
        }
    }
}
