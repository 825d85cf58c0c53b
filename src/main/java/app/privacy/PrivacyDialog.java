/*
 * Shows the privacy consent dialog, whose message links to the agreement and privacy policy
 * screens, and forwards the user's choice to a listener cast to SplashActivity.SplashListener.
 * Each constructor runs buildView, which inflates the layout, builds the linked message and wires
 * the buttons. showDialog then wraps that view in a new non-cancelable AlertDialog. Agreeing
 * dismisses and calls onAgree. Declining dismisses, logs an event and opens a DisagreeDialog with
 * this object as its callback, so that dialog's choices come back through onReconsider and onExit.
 */
package app.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dotools.procommon.R;
import com.dotools.umlibrary.UMPostUtils;
import com.bratalia.puzzle.activity.SplashActivity;

import app.util.DensityUtils;

public class PrivacyDialog implements DisagreeDialog.DisagreeCallback {

    public AlertDialog dialog = null;
    public AlertDialog.Builder builder;

    public View contentView;
    public PrivacyListener listener = null;

    /**
     * Called from the reconsider button of DisagreeDialog. It reports agreement straight away
     * without showing this dialog again.
     */
    @Override
    public void onReconsider() {
        if (listener != null) {
            ((SplashActivity.SplashListener) listener).onAgree();
        }
    }

    /**
     * Called from the exit button of DisagreeDialog just before that dialog ends the process.
     */
    @Override
    public void onExit() {
        if (listener != null) {
            ((SplashActivity.SplashListener) listener).onDisagree();
        }
    }

    public interface PrivacyListener {

    }

    public PrivacyDialog(Context context) {
        buildView(context, null);
    }

    public PrivacyDialog(Context context, String content) {
        buildView(context, content);
    }

    /**
     * Returns this so the call can be chained after a constructor. The listener is read only when
     * a button is clicked, so it may be set after the view is built.
     */
    public PrivacyDialog setListener(PrivacyListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Clearing the field after dismissing makes a repeated call a no-op, and showDialog assigns it
     * again.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showDialog() {
        // Relies on builder and contentView from buildView, which both constructors run. A dialog
        // shown before still holds the view, so it is taken out for the new one.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        // Each call builds a fresh AlertDialog from the same builder and view, so the dialog field
        // refers to the latest one shown.
        dialog = builder.setView(contentView).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Final, so both constructors run this version. It replaces builder and contentView, so
     * calling it again discards the earlier view and its listeners.
     */
    public final void buildView(final Context context, String content) {
        builder = new AlertDialog.Builder(context, R.style.Privacy_Dialog_Style);
        contentView = LayoutInflater.from(context).inflate(R.layout.privacy_dialog, null, false);

        LinearLayout privacyBody = contentView.findViewById(R.id.privacy_body);
        TextView okBtn = contentView.findViewById(R.id.user_privacy_ok);
        TextView noBtn = contentView.findViewById(R.id.user_privacy_none);
        TextView tvMsg = contentView.findViewById(R.id.msg);
        TextView tvContent = contentView.findViewById(R.id.content);

        SpannableString msg1 = new SpannableString("欢迎使用本产品，本产品非常重视您的隐私和个人信息。在您使用本产品前，请认真阅读");
        SpannableString msg2 = new SpannableString("《用户协议》");
        SpannableString msg3 = new SpannableString("及");
        SpannableString msg4 = new SpannableString("《隐私政策》");
        // Offsets 1 to 5 cover the four characters between the brackets of the six-character
        // title, so only the title itself is clickable. true opens the agreement screen and false
        // opens the privacy policy.
        msg2.setSpan(new PolicyLinkSpan(context, true), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msg4.setSpan(new PolicyLinkSpan(context, false), 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssb = new SpannableStringBuilder(msg1);
        ssb.append(msg2).append(msg3).append(msg4);

        // With content, the body gets a fixed 400 dp height and 20 dp margins, converted to pixels
        // by DensityUtils, and the content text is shown after a longer closing sentence. Without
        // content, the content view is hidden and a short closing sentence is appended.
        if (content != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(context, 400.0F));
            int margin = DensityUtils.dp2px(context, 20.0F);
            layoutParams.setMargins(margin, margin, margin, margin);
            privacyBody.setLayoutParams(layoutParams);
            tvContent.setText(content);
            ssb.append(new SpannableString("您接受并同意条款后即可开始使用本产品。另外为了更好地使用产品功能，为了保障产品的核心功能以及" +
                "其他功能正常运行，需征求您的允许，我们会收集您的部分必要信息和权限:"));
        } else {
            tvContent.setVisibility(View.GONE);
            ssb.append(new SpannableString("您接受并同意条款后即可开始使用本产品。"));
        }

        tvMsg.setText(ssb);
        // The ClickableSpan links receive taps only through LinkMovementMethod. The white
        // highlight colours the selection drawn while a link is pressed.
        tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
        tvMsg.setHighlightColor(Color.WHITE);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    ((SplashActivity.SplashListener) listener).onAgree();
                }
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                UMPostUtils.INSTANCE.onEvent(context, "disagree_click");
                // DisagreeDialog shows itself inside its constructor, and setListener runs right
                // after, before any of its buttons can be pressed.
                new DisagreeDialog(context).setListener(PrivacyDialog.this);
            }
        });
    }
}
