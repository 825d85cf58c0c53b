/*
 * A watermark with two caller-set lines, a location through the shared setText and a weather line
 * through setWeatherText, rendered to a bitmap from the whole layout.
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

public class WaterMarkViewThree extends WaterMarkBaseView {

    public TextView locationText;
    public TextView weatherText;

    public WaterMarkViewThree(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.weater_mark_three, null, false);
        locationText = view.findViewById(R.id.waterMarkLocationText);
        weatherText = view.findViewById(R.id.waterMarkWeatherText);
        addView(view);
    }

    @Override
    public void setText(String text) {
        locationText.setText(text);
    }

    /**
     * The base class has no such method, so callers must hold this type, not WaterMarkBaseView, to
     * set the weather line.
     */
    public void setWeatherText(String text) {
        weatherText.setText(text);
    }

    @Override
    public Bitmap getBitmap() {
        // Both lines are captured as last set, since the bitmap is made from this whole layout.
        return BitmapUtils.createBitmapFromView(this);
    }

    public WaterMarkViewThree(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkViewThree(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
