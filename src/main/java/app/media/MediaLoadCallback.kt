/*
 * Moves loaded media onto the activity through ImageSelectActivity.postRunnable, where it is shown
 * in the activity's grid; errors are ignored.
 */
package app.media

import com.bratalia.puzzle.select.ImageSelectActivity
import com.bratalia.puzzle.select.MediaData

class MediaLoadCallback(private val activity: ImageSelectActivity) : MediaListener {
    override fun onMediaLoaded(result: List<MediaData>) {
        ImageSelectActivity.postRunnable(activity, Runnable {
            refreshGrid(activity, result)
        })
    }

    override fun onError(msg: String) {
    }

    companion object {
        fun refreshGrid(activity: ImageSelectActivity, result: List<MediaData>) {
            // recyclerView must already be set when this runs, or the !! throws.
            activity.showMediaList(activity.recyclerView!!, result)
        }
    }
}
