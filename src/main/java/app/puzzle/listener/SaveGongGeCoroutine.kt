/*
 * Writes GongGeActivity's pieces as JPEGs, has the media scanner index each one and stores the
 * written paths on the activity. It then dismisses the shared progress dialog and shows a toast on
 * the UI thread. One unwritable piece stops the loop and shows the failure toast.
 */
package app.puzzle.listener

import android.graphics.Bitmap
import android.widget.Toast
import app.puzzle.dialog.DialogHelper
import app.puzzle.dialog.FileUtils
import app.util.AppUtils
import com.bratalia.puzzle.activity.GongGeActivity
import java.io.IOException

object SaveGongGeCoroutine {

    /** Closes the progress dialog and tells the user how the save went. */
    private fun closeProgress(activity: GongGeActivity, message: String) {
        //关闭提示框
        val dialog = DialogHelper.dialog
        // Only a showing dialog is dismissed and cleared from DialogHelper; a hidden one is left
        // there.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            DialogHelper.dialog = null
        }
        Toast.makeText(activity.applicationContext, message, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Runs off the main thread. Piece n (from 1, in grid order) goes to <photo dir><name>_n.jpg,
     * where name is the one reserved when the grid was chosen, so saving again overwrites them.
     */
    fun saveGongGe(activity: GongGeActivity) {
        try {
            //保存路径
            val dir = FileUtils.getPhotoDir()
            FileUtils.ensureDir(dir)
            val name = FileUtils.stripExtension(activity.imageName)
            val saved = ArrayList<String>()
            for (i in activity.bitmaps.indices) {
                // imagePath is joined with no separator; with name cat, four pieces end in
                // cat_1.jpg to cat_4.jpg.
                val save = "${activity.imagePath}${name}_${i + 1}.jpg"
                // A false from saveBitmap becomes an IOException, so it takes the same catch as
                // thrown errors.
                if (!AppUtils.saveBitmap(activity.bitmaps[i], save, Bitmap.CompressFormat.JPEG)) {
                    throw IOException("cannot write $save")
                }
                FileUtils.scanMedia(activity.applicationContext, save)
                saved.add(save)
            }
            // paths is replaced only after every piece was written, so a failed save leaves the
            // old list.
            activity.paths = saved
            activity.runOnUiThread {
                closeProgress(activity, "图片已保存至相册")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.runOnUiThread {
                closeProgress(activity, "保存失败 请重试")
            }
        }
    }

}
