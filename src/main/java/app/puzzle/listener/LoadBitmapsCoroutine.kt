/*
 * Loads every photo path of a StitchActivity into a bitmap, in path order, then hands off to the
 * stitch position calculation on the main thread.
 */
package app.puzzle.listener

import android.graphics.Bitmap
import app.common.base.util.BitmapUtils
import com.bratalia.puzzle.activity.StitchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object LoadBitmapsCoroutine {

    suspend fun loadBitmaps(activity: StitchActivity) {
        val bitmaps: ArrayList<Bitmap> = ArrayList()
        for (i in activity.photoPaths.indices) {
            bitmaps.add(BitmapUtils.getBitmap(activity.photoPaths[i]))
        }
        activity.sourceBitmaps = bitmaps
        // sourceBitmaps is set before this switch, so the calculation sees the full list.
        withContext(Dispatchers.Main) {
            StitchActivity.calculateStitchPositions(activity)
        }
    }

}
