/*
 * Shows a filter preview: a drawable resource tinted with a colour matrix through the image view's
 * colour filter.
 */
package com.bratalia.puzzle.view.img;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A filter thumbnail: the image drawn through the filter's colour matrix.
 */
public class FilterItemView extends AppCompatImageView {
    public FilterItemView(Context context) {
        super(context);
    }

    public FilterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageRid(int rid) {
        setImageResource(rid);
    }

    /** A null matrix shows the image unfiltered. */
    public void setColorMatrix(float[] colorMatrix) {
        // Each call replaces the previous filter.
        setColorFilter(colorMatrix == null ? null : new ColorMatrixColorFilter(colorMatrix));
    }
}
