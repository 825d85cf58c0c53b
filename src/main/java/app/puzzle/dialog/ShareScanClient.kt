/*
 * Scans the file to share, then opens the share chooser with the content URI the scan returns and
 * disconnects. The connection is reached through a shared holder, which is filled after this
 * client is built.
 */
package app.puzzle.dialog

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import kotlin.jvm.internal.Ref

//图片扫描完再调用分享页面
internal class ShareScanClient(private val connection: Ref.ObjectRef<MediaScannerConnection>,
                               private val path: String,
                               private val intent: Intent,
                               private val context: Context
): MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Called once the connection made by connect() is up, by which time the holder is filled.
     */
    override fun onMediaScannerConnected() {
        connection.element!!.scanFile(path, null)
    }

    override fun onScanCompleted(scannedPath: String?, uri: Uri?) {
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        context.startActivity(Intent.createChooser(intent, "分享到"))
        connection.element!!.disconnect()
    }
}
