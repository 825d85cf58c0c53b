/*
 * Shows a full-width, non-focusable popup with a message and one button. The constructor inflates
 * the layout, fills in any non-empty texts, wires the button and sets size and animation, so the
 * popup is ready to show once built. Pressing the button records a stat, passes the callback's
 * activity and the storage permission list to DOPermissions, then dismisses the popup.
 */
package app.permission.ui

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import app.permission.stats.PermissionStats
import app.puzzle.dialog.Permissions

import com.dotools.procommon.R
import com.bratalia.puzzle.activity.MainActivity
import com.tools.permissions.library.DOPermissions

class PermissionPopup(context: Context?, msg: String, btnName: String,
                      callback: Callback?) : PopupWindow() {

    private var contentView: View? = null
    private var msgTv: TextView? = null
    private var agreeBtn: TextView? = null

    private var msg: String = ""

    val message: String
        get() = msg

    init {
        this.msg = msg
        contentView = LayoutInflater.from(context).inflate(R.layout.popwin_permission_alert, null)
        agreeBtn = contentView?.findViewById(R.id.btn_agree)
        msgTv = contentView?.findViewById(R.id.txt_msg)

        // Empty strings leave these views with whatever text the layout gives them.
        if (!TextUtils.isEmpty(msg)) {
            msgTv?.text = msg
        }
        if (!TextUtils.isEmpty(btnName)) {
            agreeBtn?.text = btnName
        }
        agreeBtn?.setOnClickListener {
            requestStoragePermission(callback, it)
            // The hint has done its job once the request is made.
            dismiss()
        }

        setContentView(contentView)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = false
        animationStyle = R.style.popwin_anim
    }


    interface Callback

    companion object {
        private fun requestStoragePermission(callback: Callback?, v: View) {
            // With a null callback no stat is recorded and no request is made, though the click
            // still dismisses the popup.
            if (callback != null) {
                callback as MainActivity.PermissionListener
                PermissionStats.get().record()

                DOPermissions.a().a(callback.getActivity(), "请开启存储权限,以便拼图功能可以正常使用",
                        111, *Permissions.storagePermissions)
            }
        }
    }
}
