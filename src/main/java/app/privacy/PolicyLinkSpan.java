/*
 * Makes a piece of text a blue, underlined link that starts one of two screens when tapped: the
 * agreement activity when isAgreement is true, otherwise the privacy policy activity.
 */
package app.privacy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dotools.privacy.AgreementActivity;
import com.dotools.privacy.PrivacyPolicyActivity;

public class  PolicyLinkSpan extends ClickableSpan {

    public Context context;
    public boolean isAgreement = false;

    public PolicyLinkSpan(Context context, boolean isAgreement) {
        this.context = context;
        this.isAgreement = isAgreement;
    }

    @Override
    public void onClick(View widget) {
        // Starts the activity from the stored context, and the intent carries no extras.
        if (isAgreement){
            context.startActivity(new Intent(context,AgreementActivity.class));
        }else{
            context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
        }

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the default link colour and underline, and the two calls after it override
        // them.
        super.updateDrawState(ds);
        ds.setColor(Color.BLUE);    //设置文字颜色
        ds.setUnderlineText(true);  //设置下划线
    }
}
