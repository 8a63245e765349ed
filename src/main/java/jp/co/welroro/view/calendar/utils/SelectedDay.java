/*
 * Pairs a calendar date with the View that shows it, so a selection can be found by date alone:
 * equality and hash code depend only on the Calendar.
 */
package jp.co.welroro.view.calendar.utils;

import android.view.View;

import java.util.Calendar;

@SuppressWarnings("ALL")
public class SelectedDay {
    private View mView;
    private Calendar mCalendar;

    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    public SelectedDay(Calendar mCalendar) {
        this.mCalendar = mCalendar;
    }

    public SelectedDay(View mView, Calendar mCalendar) {
        this.mView = mView;
        this.mCalendar = mCalendar;
    }

    public View getView() {
        return mView;
    }

    public void setView(View mView) {
        this.mView = mView;
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    /**
     * Matches another SelectedDay or a bare Calendar when the calendars are equal, so two entries
     * for the same date with different views compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SelectedDay) {
            return this.getCalendar().equals(((SelectedDay) obj).getCalendar());
        } else if (obj instanceof Calendar) {
            return this.getCalendar().equals(obj);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        return mCalendar == null ? 0 : mCalendar.hashCode();
    }
}
