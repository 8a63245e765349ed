package jp.evvetro.android.obfuscated.frequency;

import android.content.Context;

import java.util.Date;

import jp.evvetro.android.obfuscated.prefs.PrefsStore;

/**
 * Keeps the last app_frequency_config, so that a tag call can be refused before the notice list
 * is fetched.
 */
public final class FrequencyConfigStore {
    private static final String FILE = "pp_frequency_config";

    private FrequencyConfigStore() {
    }

    public static void save(AppFrequencyConfig config, Context context) {
        if (config == null || context == null) {
            return;
        }
        PrefsStore.setInt(context, FILE, "push_limit", config.getDailyLimit());
        PrefsStore.setInt(context, FILE, "push_interval_time", config.getIntervalMinutes());
        PrefsStore.setInt(context, FILE, "user_push_interval_time", config.getPerNotificationIntervalMinutes());
        PrefsStore.setInt(context, FILE, "max_notice_count", config.getPerNotificationLimit());
        PrefsStore.setInt(context, FILE, "repush_until_opened", config.getOpenedCountLimit());
        PrefsStore.setString(context, FILE, "ng_start_time", config.getNgStartTime());
        PrefsStore.setString(context, FILE, "ng_end_time", config.getNgEndTime());
        PrefsStore.putLong(context, FILE, "saved_time", new Date().getTime());
    }

    /** The stored rule with the time it was stored, or null if none was. */
    public static AppFrequencyConfig getFrequencyRule(Context context) {
        long savedTime = PrefsStore.getLong(context, FILE, "saved_time");
        if (savedTime == 0) {
            return null;
        }
        AppFrequencyConfig config = new AppFrequencyConfig();
        config.setPushLimit(PrefsStore.getInt(context, FILE, "push_limit", 0));
        config.setPushIntervalTime(PrefsStore.getInt(context, FILE, "push_interval_time", 0));
        config.setUserPushIntervalTime(PrefsStore.getInt(context, FILE, "user_push_interval_time", 0));
        config.setMaxNoticeCount(PrefsStore.getInt(context, FILE, "max_notice_count", 0));
        config.setRepushUntilOpened(PrefsStore.getInt(context, FILE, "repush_until_opened", 0));
        config.setNgStartTime(PrefsStore.getString(context, FILE, "ng_start_time"));
        config.setNgEndTime(PrefsStore.getString(context, FILE, "ng_end_time"));
        config.setDate(new Date(savedTime));
        return config;
    }
}
