package jp.evvetro.android.obfuscated.prefs;

import android.content.Context;

/**
 * The SDK's credentials and push token in "pp_common_data", where the identity manager reads them.
 */
public final class IdStorage {

    private static final String FILE = "pp_common_data";

    public static void save(Context context, String key, String value) {
        PrefsStore.putString(context, FILE, key, value);
    }

    public static String getPushToken(Context context) {
        return PrefsStore.getString(context, FILE, "push_token");
    }

    public static String getDeviceToken(Context context) {
        return getPushToken(context);
    }

    public static void savePushToken(Context context, String token) {
        save(context, "push_token", token);
    }

    public static void saveFcmToken(Context context, String token) {
        savePushToken(context, token);
    }
}
