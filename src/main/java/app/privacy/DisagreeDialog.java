/*
 * Shows a follow-up dialog as soon as it is constructed, letting the user either reconsider or
 * leave the app. The reconsider button dismisses and calls onReconsider. The exit button
 * dismisses, calls onExit, logs an analytics event, reports the process kill to UMPostUtils and
 * then calls System.exit(0). The callback sits in a public field that is read only on click, so it
 * can be set after construction.
 */
package app.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dotools.procommon.R;
import com.dotools.umlibrary.UMPostUtils;

public class DisagreeDialog {

    public AlertDialog dialog = null;
    public DisagreeCallback listener = null;

    /**
     * Builds and shows the dialog in one step, with its window sized to wrap the content and
     * centred on screen.
     */
    public DisagreeDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Privacy_Dialog_Style);
        View contentView = LayoutInflater.from(context).inflate(R.layout.no_join_dialog, null, false);
        TextView okBtn = contentView.findViewById(R.id.user_privacy_ok);
        TextView noBtn = contentView.findViewById(R.id.user_privacy_none);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    listener.onReconsider();
                }
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    listener.onExit();
                }
                // These calls run before System.exit, which ends the process, so nothing placed
                // after them in this handler would run.
                UMPostUtils.INSTANCE.onEvent(context, "disagree_again_click");
                UMPostUtils.INSTANCE.onKillProcess(context.getApplicationContext());
                // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前

                System.exit(0);
            }
        });


        // 设置参数
        dialog = builder.setView(contentView).create();
        // Neither outside taps nor the back key close it, so one of the two callbacks always runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    public interface DisagreeCallback {
        void onReconsider();

        void onExit();
    }

    public void setListener(DisagreeCallback listener) {
        this.listener = listener;
    }

    /**
     * Clearing the field after dismissing turns a second call into a no-op.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
