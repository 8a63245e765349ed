package jp.evvetro.android.obfuscated.prefs;

import android.content.Context;

import jp.evvetro.android.obfuscated.util.DateFormatter;

/**
 * List dates and times kept in "pp_logs_data", and the history of log sends.
 */
public final class LogsPrefs {

    private static final String FILE = "pp_logs_data";

    public static void setLogInterval(Context context, String key, long value) {
        PrefsStore.putLong(context, FILE, key, value);
    }

    public static void setLogSize(Context context, String key, long value) {
        setLogInterval(context, key, value);
    }

    /**
     * Appends one line (time, counts, url and the three flags) to the send history that debug
     * builds keep under "send_log_size_history".
     */
    public static void appendSendLogSizeHistory(Context context, int count, int size, String url,
            boolean offline, boolean failed, boolean deleted) {
        String history = PrefsStore.getString(context, FILE, "send_log_size_history");
        StringBuilder line = new StringBuilder(history == null ? "" : history);
        line.append(DateFormatter.formatNow("yyyy/MM/dd HH:mm:ss.SSS")).append(',').append(count).append(',')
                .append(size).append(',').append(url).append(',').append(offline).append(',')
                .append(failed).append(',').append(deleted).append('\n');
        PrefsStore.putString(context, FILE, "send_log_size_history", line.toString());
    }
}
