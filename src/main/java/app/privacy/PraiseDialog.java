/*
 * Builds a rating prompt view that either sends the user to the app's store page, records a
 * complaint choice or closes, and logs an analytics event for each choice. The checkbox and the
 * store and complaint buttons each write the boolean ShowThumbuped to the private tools_config
 * preferences. The checkbox stores its checked state, while both buttons store true. The close
 * icon writes nothing and instead calls onClose on the listener, cast to
 * MainActivity.MainListener. Each button first calls dismissDialog, which acts only on a dialog
 * held in the public dialog field.
 */
package app.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dotools.procommon.R;
import com.dotools.umlibrary.UMPostUtils;
import com.bratalia.puzzle.activity.MainActivity;

public class PraiseDialog {
    public AlertDialog dialog = null;
    public AlertDialog.Builder builder;

    public View contentView;

    /**
     * Only the close icon uses the listener, which must be castable to MainActivity.MainListener
     * at that point. The click handlers keep the context for events, preferences and starting the
     * store.
     */
    public PraiseDialog(Context context, PraiseListener listener) {
        builder = new AlertDialog.Builder(context, R.style.Privacy_Dialog_Style);
        contentView = LayoutInflater.from(context).inflate(R.layout.praise_dialog, null, false);

        TextView okBtn = contentView.findViewById(R.id.praise_ok);
        TextView noBtn = contentView.findViewById(R.id.praise_no);
        ImageView close = contentView.findViewById(R.id.praise_close);
        CheckBox checkBox = contentView.findViewById(R.id.understand_cb);
        // Fires on every toggle, so the event is logged for both checking and unchecking, and the
        // stored value follows the box's latest state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UMPostUtils.INSTANCE.onEvent(context, "thumbup_no_again_click");
                Context applicationContext = context.getApplicationContext();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the handler does not wait on storage.
                SharedPreferences.Editor editor = applicationContext.getSharedPreferences("tools_config", Context.MODE_PRIVATE).edit();
                editor.putBoolean("ShowThumbuped", isChecked);
                editor.apply();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                UMPostUtils.INSTANCE.onEvent(context, "thumbup_5stars_click");
                Context applicationContext = context.getApplicationContext();
                SharedPreferences.Editor editor = applicationContext.getSharedPreferences("tools_config", Context.MODE_PRIVATE).edit();
                editor.putBoolean("ShowThumbuped", true);
                editor.apply();
                //跳转应用市场
                try {
                    // A market: URI built from this package's name asks a store app to open its
                    // page. If no activity handles it, startActivity throws and the short toast is
                    // shown instead.
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "未找到应用商店", Toast.LENGTH_SHORT).show();
                }
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                UMPostUtils.INSTANCE.onEvent(context, "thumbup_complain_click");
                Context applicationContext = context.getApplicationContext();
                SharedPreferences.Editor editor = applicationContext.getSharedPreferences("tools_config", Context.MODE_PRIVATE).edit();
                editor.putBoolean("ShowThumbuped", true);
                editor.apply();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                ((MainActivity.MainListener) listener).onClose();
            }
        });
    }

    /**
     * Clearing the field after dismissing makes a second call do nothing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

     public interface PraiseListener{
     }
}
