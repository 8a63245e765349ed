package jp.co.welroro.view.calendar;

import androidx.annotation.DrawableRes;

import java.util.Calendar;

/**
 * A day of the calendar that shows an image.
 */
public class EventDay {
    private final Calendar mDay;
    private final Object mImageDrawable;

    public EventDay(Calendar day, @DrawableRes int imageResource) {
        this.mDay = day;
        this.mImageDrawable = imageResource;
    }

    public Calendar getCalendar() {
        return mDay;
    }

    /**
     * A drawable resource id, as ImageUtils.loadImage takes it.
     */
    public Object getImageDrawable() {
        return mImageDrawable;
    }
}
