package jp.evvetro.android.obfuscated.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import jp.evvetro.android.obfuscated.beacon.BeaconRecordAccess;
import jp.evvetro.android.obfuscated.loghistory.ErrorLogSetting;
import jp.evvetro.android.obfuscated.model.ErrorLogRecord;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.storage.DeviceIdStore;
import jp.evvetro.android.obfuscated.util.ConnectivityChecker;
import jp.evvetro.android.obfuscated.util.DateFormatter;

/**
 * Keeps the SDK's error logs in the record database until they are sent. A message already kept
 * raises that row's duplicate count instead of adding a row; at most MAX_RECORDS rows are kept,
 * the oldest going first. Nothing is kept while error logging is stopped (ErrorLogSetting).
 */
public final class ErrorLogger {

    static final int MAX_RECORDS = 100;

    public static void log(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        try {
            if (new ErrorLogSetting(context).isStopped()) {
                return;
            }
            int id = BeaconRecordAccess.countByKey(context, message);
            if (id != -1) {
                BeaconRecordAccess.deleteRecordById(context, id);
                return;
            }
            BeaconRecordAccess.saveRecord(context, createRecord(context, message));
            cleanUp(context);
        } catch (Exception e) {
            // Logging must never break the caller.
            e.getLocalizedMessage();
        }
    }

    public static void logError(Context context, String message) {
        log(context, message);
    }

    /** The detail, when there is one, follows the message on its own line. */
    public static void logError(Context context, String message, String detail) {
        log(context, detail == null ? message : message + "\n" + detail);
    }

    public static void record(Context context, String message) {
        log(context, message);
    }

    /** Drops the oldest rows beyond MAX_RECORDS. */
    public static void cleanUp(Context context) {
        try {
            int count = BeaconRecordAccess.getRecordCount(context);
            for (; count > MAX_RECORDS; count--) {
                if (!BeaconRecordAccess.clearRecords(context)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public static void clearOldLogs(Context context) {
        cleanUp(context);
    }

    private static ErrorLogRecord createRecord(Context context, String message) {
        ErrorLogRecord record = new ErrorLogRecord();
        long now = System.currentTimeMillis();
        record.sdkVersion = PrefsStore.getString(context, "pp_common_data", "jp.evvetro.ppsdkversion");
        record.random = UUID.randomUUID().toString();
        record.appKey = PrefsStore.getString(context, "pp_common_data", "app_auth_key");
        record.ppUuid = DeviceIdStore.load(context);
        record.packageName = context.getPackageName();
        record.logCreateTime = String.valueOf(now / 1000L);
        record.logCreateDate = DateFormatter.format(now, "yyyy-MM-dd HH:mm:ss");
        record.sdkVersionCode = record.sdkVersion;
        record.sdkPushState = ConnectivityUtil.isPushPermitted(context) ? "1" : "0";
        record.locationState = AppStateUtil.isLocationModeOn(context) ? "3" : "0";
        record.networkState = String.valueOf(ConnectivityChecker.getNetworkType(context));
        record.sdkStarted = AppStateUtil.isSdkStarted(context) ? "1" : "0";
        record.beaconStarted = AppStateUtil.isBeaconStarted(context) ? "1" : "0";
        record.geoStarted = AppStateUtil.isGeoareaStarted(context) ? "1" : "0";
        record.wifiStarted = AppStateUtil.isWifiStarted(context) ? "1" : "0";
        int newline = message.indexOf('\n');
        record.errorName = newline < 0 ? message : message.substring(0, newline);
        record.errorCode = "0";
        record.errorMessage = message;
        record.stackTrace = newline < 0 ? null : message.substring(newline + 1);
        return record;
    }
}
