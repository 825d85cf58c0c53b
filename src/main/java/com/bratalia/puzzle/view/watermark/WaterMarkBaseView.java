/*
 * Base for the watermark overlays: each subclass is a RelativeLayout that must take a text value
 * through setText and give the overlay back as a Bitmap through getBitmap.
 */
package com.bratalia.puzzle.view.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class WaterMarkBaseView extends RelativeLayout {
    public WaterMarkBaseView(Context context) {
        super(context);
    }

    public WaterMarkBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public abstract void setText(String text);
    public abstract Bitmap getBitmap();
}
