package jp.evvetro.android.obfuscated.prefs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Run times of the batches, the batch jobs and the bucket listing, in "pp_batch_data".
 */
public final class BatchAlarmSetter {

    private static final String FILE = "pp_batch_data";
    private static final String S3_LIST_TIME = "s3_list_request_time";

    /** Every batch key with its last run time. */
    public static HashMap<String, Long> getBatchLastRunTimes(Context context) {
        HashMap<String, Long> times = new HashMap<>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (entry.getKey().startsWith("batch.") && entry.getValue() instanceof Long) {
                times.put(entry.getKey(), (Long) entry.getValue());
            }
        }
        return times;
    }

    public static void setBatchLastRunTime(Context context, String key, long time) {
        PrefsStore.putLong(context, FILE, key, time);
    }

    public static void putLong(Context context, String key, long time) {
        setBatchLastRunTime(context, key, time);
    }

    public static void saveExecuteTime(Context context, String key, long time) {
        setBatchLastRunTime(context, key, time);
    }

    /** The last run of the network job, or of the offline one. */
    public static long getLastJobTime(Context context, boolean isNetwork) {
        return PrefsStore.getLong(context, FILE, isNetwork ? "job_time_network" : "job_time_offline");
    }

    public static void setLastJobTime(Context context, long time, boolean isNetwork) {
        PrefsStore.putLong(context, FILE, isNetwork ? "job_time_network" : "job_time_offline", time);
    }

    public static long getLastS3ListRequestTime(Context context) {
        return PrefsStore.getLong(context, FILE, S3_LIST_TIME);
    }

    public static long getLastS3ListTime(Context context) {
        return getLastS3ListRequestTime(context);
    }

    public static void saveS3ListRequestTime(Context context, long time) {
        PrefsStore.putLong(context, FILE, S3_LIST_TIME, time);
    }
}
