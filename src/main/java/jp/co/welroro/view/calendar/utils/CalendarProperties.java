package jp.co.welroro.view.calendar.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import jp.co.welroro.R;

/**
 * The colours of the calendar's day labels.
 */
public class CalendarProperties {
    private final int mDaysLabelsColor;
    private final int mTodayLabelColor;

    public CalendarProperties(Context context) {
        mDaysLabelsColor = ContextCompat.getColor(context, R.color.colorBlack);
        mTodayLabelColor = ContextCompat.getColor(context, R.color.colorDarkGreen);
    }

    public int getDaysLabelsColor() {
        return mDaysLabelsColor;
    }

    public int getTodayLabelColor() {
        return mTodayLabelColor;
    }
}
