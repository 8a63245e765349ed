package jp.evvetro.android.obfuscated.prefs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * The SDK's run state. The start and stop flags live in "pp_sdk_state" under the keys below, which
 * the service start and stop write; the stop flags of the app config and the device's own state
 * (Play services, location mode, permissions) are read where they are kept.
 */
public final class AppStateUtil {

    public static final String FILE = "pp_sdk_state";
    public static final String KEY_SERVICE_STARTED = "service_started";
    public static final String KEY_SERVICE_STOPPED = "service_stopped";
    public static final String KEY_BEACON_STARTED = "beacon_started";
    public static final String KEY_GEOAREA_STARTED = "geoarea_started";
    public static final String KEY_WIFI_STARTED = "wifi_started";
    public static final String KEY_GEOAREA_PENDING = "geoarea_pending";
    public static final String KEY_WIFI_PENDING = "wifi_pending";
    /** Set while a detection is off because its permission went away ("negative off"). */
    private static final String PERMISSION_FILE = "pp_permission_data";

    private static boolean get(Context context, String key) {
        return PrefsStore.getBoolean(context, FILE, key);
    }

    public static boolean isServiceStarted(Context context) {
        return get(context, KEY_SERVICE_STARTED);
    }

    public static boolean isSdkStarted(Context context) {
        return isServiceStarted(context);
    }

    /** Started with an app key: the state every batch, job and receiver needs. */
    public static boolean isEnabled(Context context) {
        return isServiceStarted(context);
    }

    public static boolean isInitialized(Context context) {
        return isServiceStarted(context);
    }

    public static boolean isRegistered(Context context) {
        return isServiceStarted(context) && PrefsStore.getString(context, "pp_common_data", "app_auth_key") != null;
    }

    /** The stop state last applied by the service (it follows the config's stop flag). */
    public static boolean isServiceStopped(Context context) {
        return get(context, KEY_SERVICE_STOPPED);
    }

    /** The app config tells the SDK to stop. */
    public static boolean isStopped(Context context) {
        return AppConfigPrefs.isStopped(context);
    }

    public static boolean isOptedOut(Context context) {
        return isStopped(context);
    }

    public static boolean isSyncStopped(Context context) {
        return isStopped(context);
    }

    public static boolean isBatchRestricted(Context context) {
        return isStopped(context);
    }

    public static boolean isRestricted(Context context) {
        return isStopped(context);
    }

    public static boolean shouldSkipPushToken(Context context) {
        return isStopped(context);
    }

    /** Running and not stopped by the config. */
    public static boolean isActive(Context context) {
        return isServiceStarted(context) && !isStopped(context);
    }

    public static boolean canStartDetection(Context context) {
        return isActive(context);
    }

    public static boolean isBatchInitialized(Context context) {
        return PrefsStore.getLong(context, "pp_batch_data", "batch.three.hour") != 0;
    }

    public static boolean isBeaconStarted(Context context) {
        return get(context, KEY_BEACON_STARTED);
    }

    public static boolean isGeoAreaStarted(Context context) {
        return get(context, KEY_GEOAREA_STARTED);
    }

    public static boolean isGeoareaStarted(Context context) {
        return isGeoAreaStarted(context);
    }

    public static boolean isWifiStarted(Context context) {
        return get(context, KEY_WIFI_STARTED);
    }

    public static void setGeoAreaStarted(Context context, boolean started) {
        PrefsStore.setBoolean(context, FILE, KEY_GEOAREA_STARTED, started);
    }

    public static void setWifiStarted(Context context, boolean started) {
        PrefsStore.setBoolean(context, FILE, KEY_WIFI_STARTED, started);
    }

    /** Asked for before the permission was there; started once it is. */
    public static void setGeoAreaPending(Context context, boolean pending) {
        PrefsStore.setBoolean(context, FILE, KEY_GEOAREA_PENDING, pending);
    }

    public static void setWifiPending(Context context, boolean pending) {
        PrefsStore.setBoolean(context, FILE, KEY_WIFI_PENDING, pending);
    }

    public static void setGeoAreaDisabled(Context context, boolean disabled) {
        PrefsStore.setBoolean(context, PERMISSION_FILE, "pp_negative_off_geoarea_flag", disabled);
    }

    public static void setBeaconDisabled(Context context, boolean disabled) {
        PrefsStore.setBoolean(context, PERMISSION_FILE, "pp_negative_off_beacon_flag", disabled);
    }

    public static void setWifiDisabled(Context context, boolean disabled) {
        PrefsStore.setBoolean(context, PERMISSION_FILE, "pp_negative_off_wifi_flag", disabled);
    }

    /** Started and not turned off for a lost permission. */
    public static boolean isGeoAreaDetecting(Context context) {
        return isGeoAreaStarted(context) && !PrefsStore.getBoolean(context, PERMISSION_FILE, "pp_negative_off_geoarea_flag");
    }

    public static boolean isBeaconDetecting(Context context) {
        return isBeaconStarted(context) && !PrefsStore.getBoolean(context, PERMISSION_FILE, "pp_negative_off_beacon_flag");
    }

    public static boolean isWifiDetecting(Context context) {
        return isWifiStarted(context) && !PrefsStore.getBoolean(context, PERMISSION_FILE, "pp_negative_off_wifi_flag");
    }

    public static boolean isBeaconSyncEnabled(Context context) {
        return isBeaconStarted(context) && !AppConfigPrefs.isBeaconStopped(context);
    }

    public static boolean isGeoSyncEnabled(Context context) {
        return isGeoAreaStarted(context) && !AppConfigPrefs.isGeoareaStopped(context);
    }

    public static boolean isWifiSyncEnabled(Context context) {
        return isWifiStarted(context) && !AppConfigPrefs.isWifiStopped(context);
    }

    /**
     * Detection can run: location is on and fine location granted, without which no kind of
     * detection (geo, Bluetooth, Wi-Fi) works.
     */
    public static boolean isPermissionEnabled(Context context) {
        return isLocationModeOn(context) && hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The limit handler runs only while beacon detection is on. */
    public static boolean shouldHandleLimit(Context context) {
        return isBeaconDetecting(context);
    }

    public static boolean isPushDisabled(Context context) {
        return !ConnectivityUtil.isActiveNotification(context);
    }

    public static boolean isPushActive(Context context) {
        return ConnectivityUtil.isActiveNotification(context) && !isStopped(context);
    }

    public static boolean isInsidePushDisabled(Context context) {
        return AppConfigPrefs.isTimePushStopped(context);
    }

    public static boolean isStorageSynced(Context context) {
        return PrefsStore.getString(context, "pp_common_data", "device_id") != null;
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean isLocationModeOn(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    /** Location is granted only while in use (API 29 and up without background access). */
    public static boolean isForegroundOnly(Context context) {
        return Build.VERSION.SDK_INT >= 29 && hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static boolean isBackgroundAllowed(Context context) {
        return Build.VERSION.SDK_INT < 29 || hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }
}
