package jp.co.welroro.view.calendar.utils;

import java.util.Calendar;

/**
 * Months as the lottery API counts them, from 1 (January) to 12.
 */
public class DateUtils {
    private DateUtils() {
    }

    public static int currentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int previousMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * The year of the latest past (or current) occurrence of the month: a month after the current
     * one lies in the year before.
     */
    public static int historyYear(int month) {
        return month > currentMonth() ? currentYear() - 1 : currentYear();
    }
}
