package jp.evvetro.android.obfuscated.loghistory;

import android.content.Context;

/**
 * Logger flags kept in the "logger_setting" preference file: whether error logging is stopped,
 * and whether the logger's stored settings must be reloaded (true until a reload has completed).
 * It also keeps the id that DeviceIdentity stores, in the form DeviceIdentity gives it.
 */
public final class ErrorLogSetting extends LoggerPrefStore {

    public ErrorLogSetting(Context context) {
        super(context, "logger_setting");
    }

    public final String get() {
        return getString("device_id");
    }

    public final void set(String deviceId) {
        putString("device_id", deviceId);
    }

    public final void setStopFlag(boolean stop) {
        putLong("error_log_stop", stop ? 1L : 0L);
    }

    public final boolean isStopped() {
        return getLong("error_log_stop", 0L) == 1L;
    }

    public final boolean isResetRequired() {
        return getLong("reset_required", 1L) == 1L;
    }

    public final void setResetRequired(boolean required) {
        putLong("reset_required", required ? 1L : 0L);
    }
}
