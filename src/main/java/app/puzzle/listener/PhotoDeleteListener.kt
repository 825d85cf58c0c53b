/*
 * Deletes the photos selected in MyActivity once the user confirms the dialog. It then refreshes
 * the list, broadcasts a refresh, leaves multi-select mode and shows a success snackbar; cancel
 * does nothing.
 */
package app.puzzle.listener

import android.content.Intent
import android.view.View
import app.puzzle.dialog.DialogHelper.DialogListener
import app.puzzle.dialog.FileUtils
import com.google.android.material.snackbar.Snackbar
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.activity.MyActivity

/**
 * 照片删除监听器
 */
class PhotoDeleteListener(val activity: MyActivity) : DialogListener {
    override fun onConfirm() {
        // Each selected photo's file is deleted and its entry dropped from photos; bean.path must
        // be non-null.
        for (bean in activity.selectedPhotos) {
            //删除文件
            FileUtils.deleteFile(activity.applicationContext, bean.path!!)
            activity.photos?.remove(bean)
        }
        activity.selectedPhotos.clear()
        activity.photoAdapter.setPhotos(activity.photos)
        // The multi-select text is shown only while two or more photos remain.
        if (activity.photos!!.size >= 2) {
            activity.multipleText.visibility = View.VISIBLE
        } else {
            activity.multipleText.visibility = View.GONE
        }
        activity.sendBroadcast(Intent("refresh_action_photo"))
        activity.multipleText.text = activity.resources.getString(R.string.multiple)
        activity.photoAdapter.toggleSelectionMode()

        Snackbar.make(activity.photoRecyclerView,
            activity.resources.getString(R.string.delete_success),
            Snackbar.LENGTH_SHORT)
            .show()
        activity.isMultipleMode = false
    }

    override fun onCancel() {}

}
