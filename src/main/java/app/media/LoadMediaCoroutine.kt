/*
 * A suspend function object that asks the shared MediaLoader to load media with -1 and to report
 * to the given activity through MediaLoadCallback.
 */
package app.media

import com.bratalia.puzzle.select.ImageSelectActivity
import kotlinx.coroutines.CoroutineScope

class LoadMediaCoroutine(private val activity: ImageSelectActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val loader = MediaLoader.getInstance(activity.applicationContext)
        loader.loadMedia(-1, MediaLoadCallback(activity))
    }
}
