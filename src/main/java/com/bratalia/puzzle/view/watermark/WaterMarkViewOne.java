/*
 * A watermark that shows one line of caller-given text and renders itself to a bitmap.
 */
package com.bratalia.puzzle.view.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.common.base.util.BitmapUtils;

import com.linawlkj.ysbappp.R;

public class WaterMarkViewOne extends WaterMarkBaseView {
    public TextView textView;

    public WaterMarkViewOne(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.weater_mark_one, null, false);
        // The TextView lives in the inflated child, which addView then attaches with this
        // RelativeLayout's default parameters.
        textView = view.findViewById(R.id.waterMarkText);
        addView(view);
    }

    @Override
    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public Bitmap getBitmap() {
        // The bitmap is made from this whole layout, so it holds whatever text setText set last.
        return BitmapUtils.createBitmapFromView(this);
    }

    public WaterMarkViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkViewOne(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
