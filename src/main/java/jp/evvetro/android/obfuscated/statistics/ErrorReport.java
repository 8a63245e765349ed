/*
 * Builds an error log record by appending query parameters to the builder inherited from
 * BaseStatistics, tagged with the log type "error". appendQueryParameters gathers device settings
 * (location, push, Bluetooth, Wi-Fi), SDK feature start flags, network type, storage capacities,
 * and the wrapped ErrorInfo's code, name, message and stack trace. Each getter traps its own
 * exceptions and falls back to "0", or to null for storage and error fields. This way one failing
 * lookup never stops the report from being built. The optional detail text is merged into the
 * error message.
 */
package jp.evvetro.android.obfuscated.statistics;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import jp.evvetro.android.obfuscated.core.SystemInfo;
import jp.evvetro.android.obfuscated.error.ErrorInfo;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;
import jp.evvetro.android.obfuscated.util.ConnectivityChecker;
import jp.evvetro.android.obfuscated.util.DeviceUtil;

public final class ErrorReport extends BaseStatistics {

    /**
     * May be null, in which case every error field getter returns null.
     */
    private final ErrorInfo error;
    /**
     * Extra text added after the error message on its own line; null sends the message alone.
     */
    private final String detail;

    /**
     * Passes a null detail, so getErrorMessage returns the error's own message unchanged.
     */
    public ErrorReport(Context context, ErrorInfo error) {
        this(context, error, null);
    }

    public ErrorReport(Context context, ErrorInfo error, String detail) {
        super(context);
        this.error = error;
        this.detail = detail;
    }


    /**
     * Returns the capacity as a decimal string, or null when SystemInfo throws, so the parameter
     * is appended with a null value.
     */
    protected static String getTotalStorageCapacity() {
        try {
            return String.valueOf(SystemInfo.getTotalStorageCapacity());
        } catch (Exception ignored) {
            // 取得できない場合は何も返さない
        }

        return null;
    }

    /**
     * Same fallback as the total capacity: any exception from SystemInfo yields null.
     */
    protected static String getFreeStorageCapacity() {
        try {
            return String.valueOf(SystemInfo.getFreeStorageCapacity());
        } catch (Exception ignored) {
            // 取得できない場合は何も返さない
        }

        return null;
    }

    @Override
    protected final void appendQueryParameters() {
        // Only the four error fields pass through encode; every other value is appended as
        // returned, and duplicate_count is always the literal "0".
        builder.appendQueryParameter("cp_tccm", getTccm());

        // 行動種別
        builder.appendQueryParameter("cp_act", "ppm2_error");

        // 各種「設定状態」を追加
        builder.appendQueryParameter("cp_loc_pm", getLocationState());
        builder.appendQueryParameter("cp_sdk_push_pm", getPushState());
        builder.appendQueryParameter("cp_bl_pm", getBluetoothState());
        builder.appendQueryParameter("cp_wf_pm", getWifiState());

        builder.appendQueryParameter("sdk_started", getSdkStartedState());
        builder.appendQueryParameter("beacon_started", getBeaconStartedState());
        builder.appendQueryParameter("geoarea_started", getGeoareaStartedState());
        builder.appendQueryParameter("wifi_started", getWifiStartedState());
        builder.appendQueryParameter("network_state", getNetworkState());
        builder.appendQueryParameter("total_storage_capacity", getTotalStorageCapacity());
        builder.appendQueryParameter("free_storage_capacity", getFreeStorageCapacity());
        builder.appendQueryParameter("stack_trace", encode(getStackTraceText()));
        builder.appendQueryParameter("error_code", encode(getErrorCode()));
        builder.appendQueryParameter("error_name", encode(getErrorName()));
        builder.appendQueryParameter("error_message", encode(getErrorMessage()));
        builder.appendQueryParameter("duplicate_count", "0");
    }

    @Override
    protected final String getLogType() {
        return "error";
    }

    /**
     * Returns "0" for a null context, when neither fine nor coarse location permission is held, or
     * when the LocationManager lookup throws. Returns "2" when permission is held but both the
     * network and gps providers are disabled, and "3" when at least one is on. For example, coarse
     * permission with gps on and network off gives "3".
     */
    protected final String getLocationState() {
        if (context == null) {
            return "0";
        }

        String status = "0";

        boolean isLocationEnable = (DeviceUtil.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                || DeviceUtil.hasPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION));

        try {
            if (isLocationEnable) {
                LocationManager locationMgr = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
                boolean isNetworkEnabled = locationMgr.isProviderEnabled("network");
                boolean isGpsEnabled = locationMgr.isProviderEnabled("gps");

                // ネットワーク・GPSの両プロバイダが無効なら無効
                if (!isNetworkEnabled && !isGpsEnabled) {
                    return "2";
                }
                return "3";
            }
        } catch (Exception e) {
            // 何もしない
        }

        return status;
    }

    /**
     * Unlike the other getters there is no null context check here; any exception from
     * ConnectivityUtil leaves the result at "0".
     */
    protected final String getPushState() {
        String status = "0";
        try {
            status = ConnectivityUtil.isPushPermitted(context) ? "1" : "0";
        } catch (Exception e) {
            // 何もしない
        }
        return status;
    }

    protected final String getBluetoothState() {
        if (context == null) {
            return "0";
        }

        try {
            // An OS version code below 443 yields "0" before any permission is checked.
            if (DeviceUtil.getOsVersionCode() < 443) {
                return "0";
            }
            // Both BLUETOOTH and BLUETOOTH_ADMIN must be held; "1" requires a default adapter that
            // exists and is enabled.
            if (DeviceUtil.hasPermission(this.context, Manifest.permission.BLUETOOTH)
                    && DeviceUtil.hasPermission(this.context, Manifest.permission.BLUETOOTH_ADMIN)) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                return (adapter != null && adapter.isEnabled()) ? "1" : "0";
            }
        } catch (Exception ignored) {
            // 何もしない
        }

        return "0";
    }

    protected final String getWifiState() {
        if (context == null) {
            return "0";
        }
        // Missing either Wi-Fi permission yields "0" without querying WifiManager.
        if (DeviceUtil.hasPermission(this.context, Manifest.permission.ACCESS_WIFI_STATE)
                && DeviceUtil.hasPermission(this.context, Manifest.permission.CHANGE_WIFI_STATE)) {
            try {
                WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
                return (wifiManager != null && wifiManager.isWifiEnabled()) ? "1" : "0";
            } catch (Exception ignored) {
                // 何もしない
            }
        }

        return "0";
    }

    /**
     * This getter and the three that follow share one pattern: a null context or an exception
     * gives "0", otherwise the AppStateUtil flag is mapped to "1" or "0".
     */
    protected final String getSdkStartedState() {
        if (context == null) {
            return "0";
        }
        try {
            return AppStateUtil.isSdkStarted(context) ? "1" : "0";
        } catch (Exception e) {
            // 何もしない
        }
        return "0";
    }

    protected final String getBeaconStartedState() {
        if (context == null) {
            return "0";
        }
        try {
            return AppStateUtil.isBeaconStarted(context) ? "1" : "0";
        } catch (Exception e) {
            // 何もしない
        }
        return "0";
    }

    protected final String getGeoareaStartedState() {
        if (context == null) {
            return "0";
        }
        try {
            return AppStateUtil.isGeoareaStarted(context) ? "1" : "0";
        } catch (Exception e) {
            // 何もしない
        }
        return "0";
    }

    protected final String getWifiStartedState() {
        if (context == null) {
            return "0";
        }
        try {
            return AppStateUtil.isWifiStarted(context) ? "1" : "0";
        } catch (Exception e) {
            // 何もしない
        }
        return "0";
    }

    protected final String getNetworkState() {
        if (context == null) {
            return "0";
        }
        try {
            // The network type number is sent as its decimal string.
            return String.valueOf(ConnectivityChecker.getNetworkType(context));
        } catch (Exception e) {
            // 何もしない
        }
        return "0";
    }

    /**
     * Returns null when there is no error or no stack trace array. Otherwise the result starts
     * with the error name and adds each non-null frame's toString after the literal "%2d". For
     * example, name "IOException" with two frames gives "IOException%2d<frame1>%2d<frame2>".
     */
    protected final String getStackTraceText() {
        // スタックトレースのヌルチェック
        if (error == null || error.getStackTrace() == null) {
            return null;
        }

        StringBuilder buff = new StringBuilder("");
        buff.append(error.getErrorName());
        for (StackTraceElement element : error.getStackTrace()) {
            // Null frames are skipped, so they add no separator.
            if (element == null) {
                continue;
            }
            buff.append("%2d").append(element.toString());
        }
        return buff.toString();
    }

    protected final String getErrorCode() {
        if (error == null) {
            return null;
        }
        return String.valueOf(error.getErrorCode());
    }

    protected final String getErrorName() {
        if (error == null) {
            return null;
        }
        if (error.getErrorName() == null) {
            return null;
        }
        return error.getErrorName();
    }

    /**
     * Joins the message and detail with a newline: message "timeout" with detail "retry" gives
     * "timeout\nretry". With a null message the result is the detail alone, and with a null detail
     * it is the message, which may itself be null.
     */
    protected final String getErrorMessage()  {
        if (error == null) {
            return null;
        }
        if (detail != null) {
            if (error.getMessage() == null) {
                return detail;
            }
            StringBuilder builder = new StringBuilder(error.getMessage());
            builder.append("\n").append(detail);
            return builder.toString();
        } else {
            return error.getMessage();
        }
    }
}
