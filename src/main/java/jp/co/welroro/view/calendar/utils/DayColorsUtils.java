/*
 * Styles one calendar day cell. setCurrentMonthDayColors reads the label colors from
 * CalendarProperties and checks whether currentCalendar falls on today. It passes the chosen color
 * to setDayColors, which sets the typeface, text color and background of the label, while the
 * enclosing LinearLayout gets the cell background.
 */
package jp.co.welroro.view.calendar.utils;

import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.welroro.R;

public class DayColorsUtils {
    /**
     * A null label returns without any change; otherwise typeface, text color and background are
     * applied in that order.
     */
    public static void setDayColors(
            TextView dayLabel,
            int textColor,
            int textStyle,
            int bgResId
    ) {
        if (dayLabel == null) return;

        dayLabel.setTypeface(null, textStyle);
        dayLabel.setTextColor(textColor);
        dayLabel.setBackgroundResource(bgResId);
    }

    /**
     * Both branches give the label a normal typeface and a transparent background, so the cell
     * color comes only from llDay. mCalendarProperties and currentCalendar are dereferenced and
     * must be non-null, while llDay and dayLabel may be null.
     */
    public static void setCurrentMonthDayColors(
            LinearLayout llDay,
            Calendar currentCalendar,
            Calendar calendar,
            TextView dayLabel,
            CalendarProperties mCalendarProperties
    ) {
        int dayColor = mCalendarProperties.getDaysLabelsColor();
        int todayColor = mCalendarProperties.getTodayLabelColor();
        int bgResId;

        // Today gets a yellow cell background, every other day a white one
        if (android.text.format.DateUtils.isToday(currentCalendar.getTimeInMillis())) {
            bgResId = R.drawable.ractangular_rounded_corner_view_yellow;
            setDayColors(
                    dayLabel,
                    todayColor,
                    Typeface.NORMAL,
                    R.drawable.background_transparent
            );
            if (llDay != null) llDay.setBackgroundResource(bgResId);
        } else {
            bgResId = R.drawable.ractangular_rounded_corner_view_white;
            setDayColors(
                    dayLabel,
                    dayColor,
                    Typeface.NORMAL,
                    R.drawable.background_transparent
            );
            if (llDay != null) llDay.setBackgroundResource(bgResId);
        }
    }

    public static void setSelectedDayColors(
            TextView dayLabel,
            CalendarProperties mCalendarProperties
    ) {
    }
}
