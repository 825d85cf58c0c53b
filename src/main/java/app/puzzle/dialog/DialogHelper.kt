/*
 * Shows app dialogs from one shared slot. Each show method inflates a layout into an AlertDialog,
 * stores it in dialog and calls showDialog to size and show it. The click handlers dismiss
 * whatever the slot holds, clear it and then call the listener, so these methods can only close
 * the most recent dialog. The watermark and grid-count handlers cast marker-interface listeners to
 * concrete types from other screens and act on them directly.
 */
package app.puzzle.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.activity.GongGeActivity
import com.bratalia.puzzle.view.img.FramePhotoLayout
import com.bratalia.puzzle.view.watermark.WaterMarkViewOne
import java.lang.ref.WeakReference

object DialogHelper {
    /**
     * Latest dialog from any show method; a new show replaces this reference without dismissing
     * the dialog it held.
     */
    @JvmField
    var dialog: AlertDialog? = null
    /**
     * Within this object only showConfirm sets it; the weak reference lets the context be
     * collected, so get() may later return null.
     */
    @JvmField
    var contextRef: WeakReference<Context>? = null
    /**
     * setCancelable(false) also blocks the back key, so this dialog stays until dismissDialog or
     * another handler here closes it.
     */
    fun showProgress(context: Context, msg: String) {
        val builder = AlertDialog.Builder(context, R.style.MyDialogStyle)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_progress_layout, null, false)
        val messageView = view.findViewById<TextView>(R.id.msgText)
        messageView.text = msg
        dialog = builder.setView(view).create()
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        showDialog()
    }

    /**
     * Centres the current dialog at wrap-content size and shows it; a caller must store a created
     * dialog first, since every access here uses !!.
     */
    fun showDialog() {
        val window = dialog!!.window
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog!!.window!!.attributes = lp
        lp.windowAnimations = R.style.DialogAnimStyle
        dialog!!.show()
    }

    /**
     * Both buttons dismiss and clear the slot before the listener runs, so onConfirm or onCancel
     * can open a new dialog without it being cleared afterwards.
     */
    fun showConfirm(
        context: Context,
        titleText: String, messageText: String,
        okText: String, noText: String,
        clickListener: DialogListener
    ) {
        contextRef = WeakReference(context)
        // The context was wrapped just above and the caller still holds it, so get() returns it
        // here.
        var builder = AlertDialog.Builder(contextRef!!.get(), R.style.MyDialogStyle)
        val inflater = LayoutInflater.from(contextRef!!.get())
        val view = inflater.inflate(R.layout.dialog_msg_layout, null, false)
        val titleTextView = view.findViewById<TextView>(R.id.dialog_title)
        val okTextView = view.findViewById<TextView>(R.id.dialog_ok)
        val noTextView = view.findViewById<TextView>(R.id.dialog_no)
        val textView = view.findViewById<TextView>(R.id.dialog_message)
        titleTextView.text = titleText
        textView.text = messageText
        okTextView.text = okText
        noTextView.text = noText
        okTextView.setOnClickListener(View.OnClickListener { v ->
            onOkClick(
                clickListener,
                v)
        })
        noTextView.setOnClickListener(View.OnClickListener { v ->
            onNoClick(
                clickListener,
                v)
        })
        dialog = builder.setView(view).create()
        dialog!!.setCanceledOnTouchOutside(false)
        showDialog()
    }

    /**
     * Dismisses only if the dialog is still showing; onCancel is called either way.
     */
    private fun onNoClick(clickListener: DialogListener, view: View) {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
        clickListener.onCancel()
    }

    fun onOkClick(clickListener: DialogListener, view: View) {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
        clickListener.onConfirm()
    }

    /**
     * Does the same as onNoClick, but can be called from outside this object.
     */
    fun onCancelClick(clickListener: DialogListener, view: View) {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
        clickListener.onCancel()
    }

    /**
     * Does the same as onOkClick, but under a second public name.
     */
    fun onConfirmClick(clickListener: DialogListener, view: View) {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
        clickListener.onConfirm()
    }

    /**
     * Closes the current dialog, if showing, without calling any listener.
     */
    fun dismissDialog(view: View) {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * Empty input leaves the dialog open and changes nothing. Otherwise the listener must be a
     * FramePhotoLayout.WaterMarkInputListener, or the cast throws. Its photo layout then gets the
     * text and a new WaterMarkViewOne showing that text, and shows the watermark.
     */
    fun onWatermarkConfirm(text: EditText, listener: WatermarkListener, view: View) {
        val content = text.text.toString()
        if (content.length > 0) {
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
                dialog = null
            }
            val inputListener = listener as FramePhotoLayout.WaterMarkInputListener
            inputListener.getPhotoLayout().waterMarkText = content
            // A new view is built on each confirm and replaces the layout's earlier waterMarkView.
            inputListener.getPhotoLayout().waterMarkView = WaterMarkViewOne(inputListener.getPhotoLayout().context)
            inputListener.getPhotoLayout().waterMarkView.setText(inputListener.getPhotoLayout().waterMarkText)
            inputListener.getPhotoLayout().showWaterMark()
        }
    }

    /**
     * Maps the checked radio id to a count of 2, 3, 4, 6 or 9 and passes it to the listener, which
     * must be a GongGeActivity.GongGeCountListener. Any other id reports nothing. The dialog
     * closes after this whatever the id was.
     */
    fun onGongGeChecked(listener: GongGeListener, group: RadioGroup, checkedId: Int) {
        if (checkedId == R.id.radio_gongge_two) (listener as GongGeActivity.GongGeCountListener).onCountSelected(2) else if (checkedId == R.id.radio_gongge_three) (listener as GongGeActivity.GongGeCountListener).onCountSelected(
            3) else if (checkedId == R.id.radio_gongge_four) (listener as GongGeActivity.GongGeCountListener).onCountSelected(4) else if (checkedId == R.id.radio_gongge_six) (listener as GongGeActivity.GongGeCountListener).onCountSelected(
            6) else if (checkedId == R.id.radio_gongge_nine) (listener as GongGeActivity.GongGeCountListener).onCountSelected(9)
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * Builds a dialog like showProgress but returns its progress bar for the caller to update.
     * This dialog still closes on the back key.
     */
    fun showLoadingDialog(context: Context, msg: String): ProgressBar {
        val builder = AlertDialog.Builder(context, R.style.MyDialogStyle)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_loading_layout, null, false)
        val messageView = view.findViewById<TextView>(R.id.dialog_load_message)
        val progressBar = view.findViewById<ProgressBar>(R.id.dialogProgressBar)
        messageView.text = msg
        dialog = builder.setView(view).create()
        dialog!!.setCanceledOnTouchOutside(false)
        showDialog()
        return progressBar
    }

    /**
     * Selects all of the text so typing replaces it, then asks the input method to show the
     * keyboard for this field.
     */
    fun showKeyboard(text: EditText) {
        text.requestFocus()
        text.isFocusableInTouchMode = true
        text.selectAll()
        text.requestFocus()
        val imm = text.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(text, 0)
    }

    interface DialogListener {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Marker interfaces; onWatermarkConfirm and onGongGeChecked cast them to concrete listener
     * types.
     */
    interface WatermarkListener
    interface GongGeListener
}
