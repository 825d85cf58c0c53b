/*
 * Receives the picked media list, or a notice that picking was cancelled.
 */
package app.media

import com.bratalia.puzzle.select.MediaData

interface SelectCallback {
    fun onSelected(data: ArrayList<MediaData>)
    fun onCancel()
}
