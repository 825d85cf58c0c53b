/*
 * A watermark with a single location line set through setText, rendered to a bitmap from the whole
 * layout.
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

public class WaterMarkViewTwo extends WaterMarkBaseView {
    public TextView locationText;

    public WaterMarkViewTwo(Context context) {
        super(context);
        // Inflating with a null root and adding the result afterwards gives the child this
        // RelativeLayout's default wrap-content parameters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.weater_mark_two, null, false);
        locationText = view.findViewById(R.id.waterMarkLocationText);
        addView(view);
    }

    @Override
    public void setText(String text) {
        locationText.setText(text);
    }

    @Override
    public Bitmap getBitmap() {
        // The bitmap reflects the location text as last set through setText.
        return BitmapUtils.createBitmapFromView(this);
    }

    public WaterMarkViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkViewTwo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
