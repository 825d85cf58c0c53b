/*
 * Both answers act on the EditImgActivity given at construction.
 */
package app.puzzle.listener

import app.puzzle.dialog.DialogHelper.DialogListener
import com.bratalia.puzzle.activity.EditImgActivity

/**
 * Answers the edit screen's "save changes?" prompt on the back key: OK saves the picture (the
 * save chain ends by closing the screen), No closes it without saving.
 */
class SaveDialogListener(val activity: EditImgActivity) : DialogListener {

    override fun onConfirm() {
        activity.startMaskTask()
        // modified is cleared as soon as startMaskTask returns, without waiting to learn how the
        // save went.
        activity.modified = false
    }

    override fun onCancel() {
        activity.finish()
    }
}
