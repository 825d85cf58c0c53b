// Stand-in for the maker's user-agreement page: shows a short placeholder agreement text.
package com.dotools.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class AgreementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(pageText());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }

    protected String pageText() {
        return "用户协议\n\n本页为替代页面：正式的用户协议文本暂不可用，此处仅为占位内容。";
    }
}
