package jp.evvetro.android.obfuscated.prefs;

import android.content.Context;

import jp.evvetro.android.obfuscated.util.DateFormatter;

/**
 * In SDK develop builds, records each log send that was scheduled, one line each, in "pp_schedule"
 * under "adjustment_log_history".
 */
public final class AdjustmentLogScheduler {

    public static void schedule(Context context, long sendTime, String logType, long logTime, String detail) {
        String history = PrefsStore.getString(context, "pp_schedule", "adjustment_log_history");
        String line = DateFormatter.format(sendTime, "yyyy/MM/dd HH:mm:ss") + "," + logType + ","
                + DateFormatter.format(logTime, "yyyy/MM/dd HH:mm:ss") + "," + detail + "\n";
        PrefsStore.putString(context, "pp_schedule", "adjustment_log_history", (history == null ? "" : history) + line);
    }
}
