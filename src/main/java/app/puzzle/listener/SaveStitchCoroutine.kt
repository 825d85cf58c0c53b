/*
 * Combines StitchActivity.stitchedBitmaps into one image with AppUtils.stackBitmaps and saves it
 * as JPEG to the given path. saveStitch does the work and posts each UI step through
 * runOnUiThread. On success it scans the file, opens PreviewImgActivity with the path and finishes
 * the activity. On an exception it closes the loading dialog and shows a toast.
 */
package app.puzzle.listener

import android.content.Intent
import android.graphics.Bitmap
import android.widget.Toast
import app.puzzle.dialog.DialogHelper
import app.puzzle.dialog.FileUtils
import app.util.AppUtils
import com.dotools.umlibrary.UMPostUtils
import com.bratalia.puzzle.activity.PreviewImgActivity
import com.bratalia.puzzle.activity.StitchActivity

object SaveStitchCoroutine {

    fun setInitialProgress(activity: StitchActivity) {
        // Progress after the first pair: with 4 bitmaps, 1.0 / 4 * 100 gives 25.
        activity.progressBar?.progress = (1.0 / activity.stitchedBitmaps.size * 100).toInt()
    }

    fun updateSaveProgress(activity: StitchActivity, i: Int) {
        // i is the index just stacked: with 4 bitmaps, i = 2 gives 50 and i = 3 gives 75, and 100
        // is set on finish.
        activity.progressBar?.progress = ((i.toDouble() / activity.stitchedBitmaps.size) * 100).toInt()
    }

    fun onSaveFinished(activity: StitchActivity, save: String) {
        activity.progressBar?.progress = 100
        //关闭提示框
        val dialog = DialogHelper.dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            DialogHelper.dialog = null
        }
        FileUtils.scanMedia(activity.applicationContext, save)
        val intent = Intent(activity.applicationContext, PreviewImgActivity::class.java)
        intent.putExtra("photo_path", save)
        activity.startActivity(intent)
        activity.finish()
    }

    fun showSaveFailure(activity: StitchActivity) {
        //关闭提示框
        val dialog = DialogHelper.dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            DialogHelper.dialog = null
        }
        Toast.makeText(activity.applicationContext, "保存失败 请重试", Toast.LENGTH_SHORT)
            .show()
    }

    fun saveStitch(activity: StitchActivity, save: String) {
        // Nothing happens for an empty list; otherwise the first two bitmaps are stacked and each
        // later one is stacked onto the running result in list order.
        if (activity.stitchedBitmaps.isNotEmpty()) {
            try {
                UMPostUtils.onEvent(activity.applicationContext, "long_pic_compound_click")
                var preBitmap = AppUtils.stackBitmaps(
                    activity.stitchedBitmaps[0],
                    activity.stitchedBitmaps[1]
                )
                activity.runOnUiThread {
                    setInitialProgress(activity)
                }
                for (i in 2 until activity.stitchedBitmaps.size) {
                    preBitmap = AppUtils.stackBitmaps(preBitmap, activity.stitchedBitmaps[i])
                    activity.runOnUiThread {
                        updateSaveProgress(activity, i)
                    }
                }
                //保存路径
                val dir = FileUtils.getPhotoDir()
                // The photo directory is created if needed before writing; the file path itself
                // comes from the caller's save argument.
                FileUtils.ensureDir(dir)
                AppUtils.saveBitmap(preBitmap, save, Bitmap.CompressFormat.JPEG)
                activity.runOnUiThread {
                    onSaveFinished(activity, save)
                }
            } catch (e: Exception) {
                // Any exception from stacking or saving is logged and turned into the failure
                // toast on the UI thread.
                e.printStackTrace()
                activity.runOnUiThread {
                    showSaveFailure(activity)
                }
            }
        }
    }

}
