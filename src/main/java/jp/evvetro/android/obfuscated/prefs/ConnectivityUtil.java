package jp.evvetro.android.obfuscated.prefs;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import jp.evvetro.android.obfuscated.util.ConnectivityChecker;

/**
 * The settings the app gives the SDK (app value, custom id, notification on/off, icons and channel
 * name) in "pp_settings_data", the beacon session limits of the app config, and the network state.
 */
public final class ConnectivityUtil {

    private static final String FILE = "pp_settings_data";

    public static boolean isConnected(Context context) {
        return ConnectivityChecker.isConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectivityChecker.isConnected(context);
    }

    public static String getAppValue(Context context) {
        return PrefsStore.getString(context, FILE, "app_value");
    }

    public static void setAppValue(Context context, String value) {
        PrefsStore.putString(context, FILE, "app_value", value);
    }

    public static String getCustomId(Context context) {
        return PrefsStore.getString(context, FILE, "custom_id");
    }

    public static void setCustomId(Context context, String value) {
        PrefsStore.putString(context, FILE, "custom_id", value);
    }

    /** The custom id is the id the logs send as the external one. */
    public static String getExternalId(Context context) {
        return getCustomId(context);
    }

    /** Notifications are on until the app turns them off. */
    public static boolean isActiveNotification(Context context) {
        return !PrefsStore.getBoolean(context, FILE, "notification_off");
    }

    public static void setActiveNotification(Context context, boolean on) {
        PrefsStore.setBoolean(context, FILE, "notification_off", !on);
    }

    /** Notifications are on in the SDK and allowed for the app by the system. */
    public static boolean isPushPermitted(Context context) {
        return isActiveNotification(context) && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void setNotificationSmallIcon(Context context, int resId) {
        PrefsStore.setInt(context, FILE, "small_icon", resId);
    }

    public static void setNotificationLargeIcon(Context context, int resId) {
        PrefsStore.setInt(context, FILE, "large_icon", resId);
    }

    /** 0 when the app set none. */
    public static int getSmallIconResId(Context context) {
        return PrefsStore.getInt(context, FILE, "small_icon", 0);
    }

    public static int getLargeIconResId(Context context) {
        return PrefsStore.getInt(context, FILE, "large_icon", 0);
    }

    public static String getNotificationChannelName(Context context) {
        return PrefsStore.getString(context, FILE, "channel_name");
    }

    public static void setNotificationChannelName(Context context, String name) {
        PrefsStore.putString(context, FILE, "channel_name", name);
    }

    /** Seconds of a beacon scan on the scheduler's old-OS path. */
    public static String getScanInterval(Context context) {
        return "10";
    }

    /** Seconds between a scan's stop and the next start on the old-OS path. */
    public static String getRestartInterval(Context context) {
        return "5";
    }

    /** RSSI a packet needs for a visit to start (beacon_arrive_rssi_threshold); 1 is none. */
    public static int getSessionStartLimit(Context context) {
        return PrefsStore.getInt(context, "pp_app_config", "beacon_arrive_rssi_threshold", 1);
    }

    /** RSSI below which an expired visit departs (beacon_depart_rssi_threshold); 1 is none. */
    public static int getSessionUpdateLimit(Context context) {
        return PrefsStore.getInt(context, "pp_app_config", "beacon_depart_rssi_threshold", 1);
    }

    /** Seconds without a sighting after which a beacon counts as left (beacon_depart_decision). */
    public static int getSessionLimitSeconds(Context context) {
        return PrefsStore.getInt(context, "pp_app_config", "beacon_depart_decision", 60);
    }

    /** Seconds between sighting logs (beacon_sighting_log_create_interval). */
    public static int getSessionMinSeconds(Context context) {
        return PrefsStore.getInt(context, "pp_app_config", "beacon_sighting_log_create_interval", 0);
    }
}
