/*
 * split runs the cut in whatever dispatcher its caller uses, so callers must start it off the main
 * thread; only the delivery switches to Dispatchers.Main.
 */
package app.bitmap.split

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SplitCoroutine {

    /**
     * Cuts off the main thread, then hands the pieces to the splitter's showListener on it.
     */
    suspend fun split(splitter: GridSplitter) {
        val pieces = splitter.split()
        withContext(Dispatchers.Main) {
            splitter.showListener?.onShow(pieces)
        }
    }

}
