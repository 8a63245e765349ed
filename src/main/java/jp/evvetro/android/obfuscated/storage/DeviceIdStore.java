package jp.evvetro.android.obfuscated.storage;

import android.content.Context;

import jp.evvetro.android.obfuscated.prefs.PrefsStore;

/**
 * The device id the SDK resolved, kept in "pp_common_data".
 */
public final class DeviceIdStore {

    public static String load(Context context) {
        return PrefsStore.getString(context, "pp_common_data", "device_id");
    }

    public static void save(Context context, String deviceId) {
        PrefsStore.putString(context, "pp_common_data", "device_id", deviceId);
    }
}
