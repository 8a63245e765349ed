package jp.evvetro.android.obfuscated.util;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日時の書式変換と時間差の計算を行います. Times without a pattern use "yyyy/MM/dd HH:mm:ss.SSS",
 * the form the SDK stores; all use the default time zone unless one is named.
 */
public final class DateFormatter {

    private static final String DEFAULT_PATTERN = "yyyy/MM/dd HH:mm:ss.SSS";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /** The current time in the pattern. */
    public static String format(String pattern) {
        return format(new Date(), pattern);
    }

    public static String formatNow(String pattern) {
        return format(new Date(), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatMillis(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** Text that doesn't fit the pattern throws android.net.ParseException, which callers catch. */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (java.text.ParseException e) {
            throw new ParseException(text, e);
        }
    }

    public static Date parseDate(String text, String pattern) {
        return parse(text, pattern);
    }

    /** Epoch milliseconds of the text in the pattern. */
    public static long parseToMillis(String text, String pattern) {
        return parse(text, pattern).getTime();
    }

    public static long parseMillis(String text, String pattern) {
        return parseToMillis(text, pattern);
    }

    public static long parseTimestamp(String text, String pattern) {
        return parseToMillis(text, pattern);
    }

    /** An interval given in seconds, as milliseconds: "10" gives 10000. */
    public static long parse(String interval) {
        return Long.parseLong(interval.trim()) * 1000L;
    }

    /** The current time in milliseconds, read in the named time zone. */
    public static long currentMillis(String timeZone) {
        return Calendar.getInstance(TimeZone.getTimeZone(timeZone)).getTimeInMillis();
    }

    /** Milliseconds from now until the time in the pattern; negative once it has passed. */
    public static long millisUntil(String text, String pattern) {
        return parseToMillis(text, pattern) - System.currentTimeMillis();
    }

    /** Milliseconds from the first date back to the second: later minus earlier. */
    public static long diffMillis(Date later, Date earlier) {
        return later.getTime() - earlier.getTime();
    }

    public static long getElapsedMillis(Date later, Date earlier) {
        return diffMillis(later, earlier);
    }

    public static long elapsedMillis(Date later, Date earlier) {
        return diffMillis(later, earlier);
    }

    /** Milliseconds since the stored time ("yyyy/MM/dd HH:mm:ss.SSS"). */
    public static long elapsedMillis(String stored) {
        return System.currentTimeMillis() - parseToMillis(stored, DEFAULT_PATTERN);
    }

    public static long parseMillis(String stored) {
        return elapsedMillis(stored);
    }

    public static long toEpochMillis(Date date) {
        return date.getTime();
    }

    public static long toTimestamp(Date date) {
        return date.getTime();
    }

    /**
     * Whether the time of day now lies between two "HH:mm" times. A range that passes midnight,
     * such as "22:00" to "07:00", covers both ends of the day.
     */
    public static boolean isNowBetween(String start, String end) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int from = toMinutes(start);
        int to = toMinutes(end);
        if (from <= to) {
            return from <= minutes && minutes < to;
        }
        return minutes >= from || minutes < to;
    }

    private static int toMinutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
