/*
 * A watermark that shows the current time as HH:mm and the date as MM/dd, both fixed when the view
 * is built, and renders itself to a bitmap.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WaterMarkViewFive extends WaterMarkBaseView {

    public SimpleDateFormat formatHourMin = new SimpleDateFormat("HH:mm");
    public SimpleDateFormat formatMonthDay = new SimpleDateFormat("MM/dd");
    public TextView timeText;
    public TextView dateText;

    public WaterMarkViewFive(Context context) {
        super(context);
        // Inflating with a null root drops the layout attributes of the layout's root element, so
        // addView gives the child this RelativeLayout's default wrap-content parameters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.weater_mark_five, null, false);
        timeText = view.findViewById(R.id.waterMarkTimeText);
        dateText = view.findViewById(R.id.waterMarkDateText);
        // The clock is read once here, so the shown time and date do not advance while the view
        // exists.
        Date now = Calendar.getInstance().getTime();
        String time = formatHourMin.format(now);
        String date = formatMonthDay.format(now);
        timeText.setText(time);
        dateText.setText(date);
        addView(view);
    }

    /**
     * The argument is ignored; this watermark's text is only the time and date set in the
     * constructor.
     */
    @Override
    public void setText(String text) {

    }

    @Override
    public Bitmap getBitmap() {
        return BitmapUtils.createBitmapFromView(this);
    }

    public WaterMarkViewFive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterMarkViewFive(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
