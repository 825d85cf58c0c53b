/*
 * A watermark with a location line set through setText plus the current day, month and year, which
 * are read once when the view is built.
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

import java.util.Calendar;

public class WaterMarkViewFour extends WaterMarkBaseView {
    public TextView locationText;
    public TextView dayText;
    public TextView monthText;
    public TextView yearText;

    public WaterMarkViewFour(Context context) {
        super(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.weater_mark_four, null, false);
        locationText = view.findViewById(R.id.waterMarkLocationText);
        dayText = view.findViewById(R.id.waterMarkDayText);
        monthText = view.findViewById(R.id.waterMarkMonthText);
        yearText = view.findViewById(R.id.waterMarkYearText);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so the increment makes January show as 1 and December as
        // 12.
        month++;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Only the day gets a slash appended; month and year are plain numbers, each in its own
        // TextView.
        dayText.setText(day+"/");
        monthText.setText(month+"");
        yearText.setText(year+"");
        addView(view);
    }

    @Override
    public void setText(String text) {
        // Changes only the location; the date parts keep the values computed in the constructor.
        locationText.setText(text);
    }

    @Override
    public Bitmap getBitmap() {
        // The bitmap is made from this whole layout, so it carries the location last set and the
        // date from construction time.
        return BitmapUtils.createBitmapFromView(this);
    }

    public WaterMarkViewFour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkViewFour(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
