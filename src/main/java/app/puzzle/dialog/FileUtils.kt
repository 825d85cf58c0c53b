/*
 * File helpers for the Puzzle folder under DCIM. They list saved JPEGs newest first, write bitmaps
 * as PNG, delete files and refresh the media index, and share an image. On Android N and later,
 * sharing first scans the file through ShareScanClient and opens the chooser only once the scan
 * has produced a content URI. Older versions share a file URI at once. Several helpers print or
 * log exceptions instead of passing them on.
 */
package app.puzzle.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.bratalia.puzzle.bean.PhotoBean
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.internal.Ref

@SuppressLint("StaticFieldLeak")
object FileUtils {
    /**
     * Fixed when the object is created and ends with a separator, so a file name can be appended
     * directly.
     */
    private val PHOTO_DIR = Environment.getExternalStorageDirectory().path + File.separator + Environment.DIRECTORY_DCIM +
            File.separator + "Puzzle" + File.separator

    private fun onScanComplete(path: String?, uri: Uri?) {}
    fun getPhotoDir(): String {
        return PHOTO_DIR
    }

    /**
     * Asks the media scanner to index one path; the completion callback does nothing.
     */
    fun scanMedia(context: Context, fileName: String) {
        MediaScannerConnection.scanFile(
            context, arrayOf(fileName),
            null, FileUtils::onScanComplete)
    }

    fun shareFile(context: Context, path: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.type = "image/*"
            //判断是否是AndroidN以及更高的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The holder lets ShareScanClient reach a connection that is itself built with
                // that client as an argument.
                val connection = Ref.ObjectRef<MediaScannerConnection>()
                connection.element = MediaScannerConnection(context,
                    ShareScanClient(connection, path, intent, context))
                connection.element.connect()
                // connect() returns before the scan finishes, so this flag is already on the
                // intent when the client later starts the chooser.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                val uri = Uri.fromFile(File(path))
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                context.startActivity(Intent.createChooser(intent, "分享到"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns null when the folder is missing or can't be listed. Otherwise it returns .jpg files
     * only, checked after trimming and lowercasing, newest first. Subfolders are skipped, and each
     * name loses its extension.
     */
    fun listPhotos(fileAbsolutePath: String): ArrayList<PhotoBean>? {
        val file = File(fileAbsolutePath)
        if (!file.exists()) {
            Log.e("拼图", "文件夹不存在")
            return null
        }
        // null when the folder can't be listed, e.g. without the storage permission
        val files = file.listFiles() ?: return null
        val photoList = ArrayList<PhotoBean>()
        try {
            // If sorting throws, the error is printed and the files keep their listing order.
            files.sortWith(NewestFirstComparator())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var i = 0
        while (i < files.size) {
            try {
                if (!files[i].isDirectory) {
                    if (files[i].name.trim { it <= ' ' }.lowercase().endsWith(".jpg")) {
                        val photoBean = PhotoBean()
                        photoBean.path = files[i].path
                        // For example, IMG_1.JPG is kept (the check lowercases it) and named
                        // IMG_1.
                        stripExtension(files[i].name)?.let { photoBean.name = it }
                        photoList.add(photoBean)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            i++
        }
        return photoList
    }

    fun ensureDir(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * Replaces any file at path with a full-quality PNG, whatever the path's extension. Failures
     * are only printed, and the caller gets no signal.
     */
    fun saveBitmap(path: String, bitmap: Bitmap) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
        try {
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Strips the last extension, then keeps the text after the last '/': /a/b/pic.png gives pic.
     */
    fun getFileName(path: String): String {
        val nameWithoutExtension = stripExtension(path)
        val parts = nameWithoutExtension!!.split("/")
        return parts[parts.size - 1]
    }

    /**
     * Returns false only when an existing file fails to delete; a missing path or a directory
     * counts as success. It then broadcasts a scan of the photo folder and scans filePath; errors
     * there are logged and leave the result unchanged.
     */
    fun deleteFile(context: Context, filePath: String): Boolean {
        var isSuccess = true
        val file = File(filePath)
        if (file.isFile && file.exists()) {
            isSuccess = file.delete()
        }
        try {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // getUriForFile throws unless a provider with authority packageName +
                // ".fileprovider" covers the folder, which lands in the catch below.
                uri = FileProvider.getUriForFile(
                    context, context.packageName + ".fileprovider",
                    File(PHOTO_DIR))
            } else {
                uri = Uri.fromFile(File(PHOTO_DIR))
            }
            intent.data = uri
            context.sendBroadcast(intent)
            scanMedia(context, filePath)
        } catch (e: Exception) {
            Log.e("delete", "删除失败")
            e.printStackTrace()
        }
        return isSuccess
    }

    /**
     * Cuts at the last dot anywhere in the string: a.tar.gz gives a.tar, noext comes back whole,
     * and null stays null.
     */
    fun stripExtension(s: String?): String? {
        if (s == null) {
            return null
        }
        if (s.isEmpty()) {
            return s
        }
        val extIndex = s.lastIndexOf('.')
        return if (extIndex > -1 && extIndex < s.length) {
            s.substring(0, extIndex)
        } else s
    }

    /**
     * The chosen image comes back through the activity's onActivityResult under requestCode.
     */
    fun pickImage(activity: FragmentActivity, requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Orders by lastModified, larger first, so newer files sort ahead; both files must be
     * non-null.
     */
    class NewestFirstComparator : Comparator<File?> {
        override fun compare(file1: File?, file2: File?): Int {
            return file2!!.lastModified().compareTo(file1?.lastModified()!!)
        }
    }
}
