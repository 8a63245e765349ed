package jp.evvetro.android.obfuscated.prefs;

import android.content.Context;

/**
 * Notification counts and dates in "pp_notification_data": per notice, its count under the notice
 * id and the date it was last shown; for the day, the count shown and the database error count.
 */
public final class NotificationPrefs {

    private static final String FILE = "pp_notification_data";

    public static int getNotificationCount(Context context, String noticeId) {
        return PrefsStore.getInt(context, FILE, noticeId, 0);
    }

    public static String getNotificationDate(Context context, String noticeId) {
        return PrefsStore.getString(context, FILE, "date_" + noticeId);
    }

    public static void setNotificationDate(Context context, String noticeId, String date) {
        PrefsStore.putString(context, FILE, "date_" + noticeId, date);
    }

    public static void clearNotificationDate(Context context, String noticeId) {
        PrefsStore.remove(context, FILE, "date_" + noticeId);
    }

    public static void setDailyCount(Context context, int count) {
        PrefsStore.setInt(context, FILE, "noticed_count_daily", count);
    }

    public static void setTotalCount(Context context, int count) {
        PrefsStore.setInt(context, FILE, "database_error_count", count);
    }
}
