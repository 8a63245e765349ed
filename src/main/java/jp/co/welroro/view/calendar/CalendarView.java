package jp.co.welroro.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import com.google.android.material.tabs.TabLayout;

import jp.co.welroro.R;
import jp.co.welroro.listener.LotteryMonthSelectedListener;
import jp.co.welroro.view.calendar.utils.CalendarProperties;
import jp.co.welroro.view.calendar.utils.DayColorsUtils;
import jp.co.welroro.view.calendar.utils.ImageUtils;

/**
 * The month grid of this month or of the last month, chosen by a tab each; the chosen tab is
 * reported to the LotteryMonthSelectedListener. A day with an EventDay shows the event's image
 * under its number.
 */
public class CalendarView extends LinearLayout {
    private static final String[] DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private final CalendarProperties mCalendarProperties;
    private final TabLayout mMonthTabs;
    private List<EventDay> mEvents = new ArrayList<>();
    private LotteryMonthSelectedListener mMonthSelectedListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mCalendarProperties = new CalendarProperties(context);
        mMonthTabs = new TabLayout(context);
        mMonthTabs.addTab(mMonthTabs.newTab().setText(R.string.lottery_tab_this_month));
        mMonthTabs.addTab(mMonthTabs.newTab().setText(R.string.lottery_tab_last_month));
        mMonthTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                drawSelectedMonth();
                if (mMonthSelectedListener == null) {
                    return;
                }
                if (tab.getPosition() == 0) {
                    mMonthSelectedListener.onCurrentMonthSelected();
                } else {
                    mMonthSelectedListener.onPreviousMonthSelected();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        addView(mMonthTabs);
        drawSelectedMonth();
    }

    public void setMonthSelectedListener(LotteryMonthSelectedListener listener) {
        mMonthSelectedListener = listener;
    }

    public void setEvents(List<EventDay> events) {
        mEvents = events;
        drawSelectedMonth();
    }

    private void drawSelectedMonth() {
        removeViews(1, getChildCount() - 1);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -mMonthTabs.getSelectedTabPosition());
        drawMonth(month);
    }

    private void drawMonth(Calendar month) {
        TextView title = new TextView(getContext());
        title.setText(new SimpleDateFormat("yyyy/MM", Locale.US).format(month.getTime()));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 16, 0, 8);
        addView(title);

        LinearLayout header = newRow();
        for (String dayName : DAY_NAMES) {
            TextView label = new TextView(getContext());
            label.setText(dayName);
            label.setGravity(Gravity.CENTER);
            header.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header);

        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int lastDay = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = newRow();
        // Empty cells before the first day of the month.
        for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
            week.addView(new LinearLayout(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        for (int date = 1; date <= lastDay; date++) {
            day.set(Calendar.DAY_OF_MONTH, date);
            week.addView(newDay(month, (Calendar) day.clone()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || date == lastDay) {
                while (week.getChildCount() < DAY_NAMES.length) {
                    week.addView(new LinearLayout(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
                addView(week);
                week = newRow();
            }
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private LinearLayout newDay(Calendar month, Calendar day) {
        LinearLayout llDay = new LinearLayout(getContext());
        llDay.setOrientation(VERTICAL);
        llDay.setGravity(Gravity.CENTER_HORIZONTAL);
        llDay.setPadding(2, 2, 2, 2);
        TextView dayLabel = new TextView(getContext());
        dayLabel.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        dayLabel.setGravity(Gravity.CENTER);
        llDay.addView(dayLabel);
        ImageView icon = new ImageView(getContext());
        int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
        llDay.addView(icon, new LayoutParams(iconSize, iconSize));
        DayColorsUtils.setCurrentMonthDayColors(llDay, day, month, dayLabel, mCalendarProperties);
        for (EventDay event : mEvents) {
            Calendar eventDay = event.getCalendar();
            if (eventDay.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && eventDay.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                ImageUtils.loadImage(icon, event.getImageDrawable());
            }
        }
        return llDay;
    }
}
