package jp.evvetro.android.obfuscated.prefs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.evvetro.android.obfuscated.core.AppConfig;

/**
 * The app_config values as the SDK keeps them in "pp_app_config", under the config's own keys.
 * The logger intervals (minutes) live apart in "pp_vl_interval", under the keys the logger reads.
 * Intervals kept in seconds are returned in milliseconds where the name says so.
 */
public final class AppConfigPrefs {

    private static final String FILE = "pp_app_config";
    private static final String VL_FILE = "pp_vl_interval";

    /**
     * Writes each value the config received (state SET_VALUE); values that were missing or
     * unreadable keep what was stored before.
     */
    public static void saveAppConfig(Context context, AppConfig config) {
        HashMap<String, AppConfig.ValueState> states = config.getStates();
        Map<String, Object> values = new HashMap<>();
        values.put("status_code", config.getStatusCode());
        values.put("stop", config.isStop());
        values.put("s3_list_update_interval", config.getS3ListUpdateInterval());
        values.put("geoarea_stop", config.isGeoareaStop());
        values.put("geoarea_detect_limit", config.getGeoareaDetectLimit());
        values.put("polygon_enable", config.isPolygonEnable());
        values.put("beacon_stop", config.isBeaconStop());
        values.put("beacon_arrive_rssi_threshold", config.getBeaconArriveRssiThreshold());
        values.put("beacon_depart_rssi_threshold", config.getBeaconDepartRssiThreshold());
        values.put("beacon_depart_decision", config.getBeaconDepartDecision());
        values.put("beacon_detect_limit", config.getBeaconDetectLimit());
        values.put("wifi_stop", config.isWifiStop());
        values.put("wifi_low_scan_interval", config.getWifiLowScanInterval());
        values.put("wifi_high_scan_interval", config.getWifiHighScanInterval());
        values.put("time_push_stop", config.isTimePushStop());
        values.put("ppm2_ibeacon_visit", config.isPpm2IbeaconVisit());
        values.put("ppm2_ibeacon_tag_visit", config.isPpm2IbeaconTagVisit());
        values.put("ppm2_ppbeacon_visit", config.isPpm2PpbeaconVisit());
        values.put("ppm2_ppbeacon_tag_visit", config.isPpm2PpbeaconTagVisit());
        values.put("ppm2_location", config.isPpm2Location());
        values.put("to_be_location", config.isToBeLocation());
        values.put("ppm2_wifi_visit", config.isPpm2WifiVisit());
        values.put("ppm2_wifi_tag_visit", config.isPpm2WifiTagVisit());
        values.put("ppm2_wifi_detect", config.isPpm2WifiDetect());
        values.put("ppm2_error", config.isPpm2Error());
        values.put("beacon_sighting_log_create_interval", config.getBeaconSightingLogCreateInterval());
        values.put("wifi_sighting_log_create_interval", config.getWifiSightingLogCreateInterval());
        values.put("send_log_interval", config.getSendLogInterval());
        values.put("to_be_location_log_wifi_rssi_threshold", config.getToBeLocationLogWifiRssiThreshold());
        values.put("cache_log_lifetime", config.getCacheLogLifetime());
        values.put("vl_user", config.isVlUser());
        values.put("vl_area", config.isVlArea());
        values.put("vl_error", config.isVlError());
        values.put("vl_area_update", config.isVlAreaUpdate());
        values.put("loc_accuracy", config.getLocAccuracy());
        values.put("loc_timestamp", config.getLocTimestamp());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (states.get(entry.getKey()) != AppConfig.ValueState.SET_VALUE) {
                continue;
            }
            if (entry.getValue() instanceof Boolean) {
                PrefsStore.setBoolean(context, FILE, entry.getKey(), (Boolean) entry.getValue());
            } else {
                PrefsStore.setInt(context, FILE, entry.getKey(), (Integer) entry.getValue());
            }
        }
        if (states.get("vl_area_get_interval") == AppConfig.ValueState.SET_VALUE) {
            PrefsStore.putLong(context, VL_FILE, "vl_area_interval", config.getVlAreaGetInterval());
        }
        if (states.get("vl_log_send_interval") == AppConfig.ValueState.SET_VALUE) {
            PrefsStore.putLong(context, VL_FILE, "send_log_task_interval", config.getVlLogSendInterval());
        }
    }

    public static boolean isStopped(Context context) {
        return PrefsStore.getBoolean(context, FILE, "stop");
    }

    public static boolean isBeaconStopped(Context context) {
        return PrefsStore.getBoolean(context, FILE, "beacon_stop");
    }

    public static boolean isGeoareaStopped(Context context) {
        return PrefsStore.getBoolean(context, FILE, "geoarea_stop");
    }

    public static boolean isWifiStopped(Context context) {
        return PrefsStore.getBoolean(context, FILE, "wifi_stop");
    }

    public static boolean isTimePushStopped(Context context) {
        return PrefsStore.getBoolean(context, FILE, "time_push_stop");
    }

    /** Error logs are wanted (ppm2_error). */
    public static boolean isPpm2Error(Context context) {
        return PrefsStore.getBoolean(context, FILE, "ppm2_error");
    }

    public static boolean isPolygonEnabled(Context context) {
        return PrefsStore.getBoolean(context, FILE, "polygon_enable");
    }

    /** The bucket listing is kept this long (300 s unless configured), in milliseconds. */
    public static long getS3ListUpdateInterval(Context context) {
        return PrefsStore.getInt(context, FILE, "s3_list_update_interval", 300) * 1000L;
    }

    /** Logs are sent this often (3600 s unless configured), in milliseconds. */
    public static long getSendLogInterval(Context context) {
        return PrefsStore.getInt(context, FILE, "send_log_interval", 3600) * 1000L;
    }

    /** Upper limit on a fix's accuracy, in meters (100 unless configured). */
    public static int getLocAccuracy(Context context) {
        return PrefsStore.getInt(context, FILE, "loc_accuracy", 100);
    }

    /** A limit of 0 or below means there is none. */
    public static int getGeoareaDetectLimit(Context context) {
        return PrefsStore.getInt(context, FILE, "geoarea_detect_limit", 0);
    }

    public static boolean isGeoareaDetectLimitEnabled(Context context) {
        return getGeoareaDetectLimit(context) > 0;
    }

    public static int getGeoareaDetectCount(Context context) {
        return PrefsStore.getInt(context, FILE, "pp_geoarea_detect_count", 0);
    }

    public static int getBeaconDetectLimit(Context context) {
        return PrefsStore.getInt(context, FILE, "beacon_detect_limit", 0);
    }

    public static boolean isBeaconDetectLimitEnabled(Context context) {
        return getBeaconDetectLimit(context) > 0;
    }

    public static int getBeaconDetectCount(Context context) {
        return PrefsStore.getInt(context, FILE, "pp_beacon_detect_count", 0);
    }

    /** Midnight of the day the detect counts were last reset; 0 before the first. */
    public static long getConfigLimitResetDateTime(Context context) {
        return PrefsStore.getLong(context, FILE, "pp_config_limit_reset_date_time");
    }

    /** A data source flag such as vl_user, vl_area or vl_error. */
    public static boolean getFlag(Context context, String key) {
        return PrefsStore.getBoolean(context, FILE, key);
    }

    public static boolean isVlAreaUpdate(Context context) {
        return PrefsStore.getBoolean(context, FILE, "vl_area_update");
    }

    /** A logger interval in minutes, or the default when the config never gave one. */
    public static long getVlInterval(Context context, String key, long defValue) {
        return context.getSharedPreferences(VL_FILE, Context.MODE_PRIVATE).getLong(key, defValue);
    }
}
