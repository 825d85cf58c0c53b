/*
 * Receives the loaded media list, or an error message, from a loader.
 */
package app.media

import com.bratalia.puzzle.select.MediaData

interface MediaListener {
    fun onMediaLoaded(result: List<MediaData>)
    fun onError(msg: String)
}
