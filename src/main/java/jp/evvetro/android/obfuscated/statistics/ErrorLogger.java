package jp.evvetro.android.obfuscated.statistics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.UUID;

import jp.evvetro.android.obfuscated.beacon.BeaconRecordAccess;
import jp.evvetro.android.obfuscated.beacon.LocationDataStore;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.loghistory.ErrorLogSetting;
import jp.evvetro.android.obfuscated.model.ErrorLogItem;
import jp.evvetro.android.obfuscated.model.ErrorLogRecord;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.storage.DeviceIdStore;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.tasks.AdjustmentLogTask;

/**
 * Keeps the SDK's logs until they are sent. Visit, tag and notification events and the
 * statistics entries (BaseStatistics.save) go to the send log store as a query of the common fields
 * (ver, rnd, os, app_key, ckp, cp_app, cp_time, cp_date, cp_type) and the event's own, typed
 * "ibeacon_act" or, for notices, "IMP"; visit events are kept only while the app config turns their
 * kind on (ppm2_*). Error logs are kept in the record database with the device state of the error
 * report, and sent as the log type "error". A message already kept raises that row's duplicate
 * count instead of adding a row; at most MAX_RECORDS rows are kept, the oldest going first. Nothing
 * is kept while error logging is stopped (ErrorLogSetting).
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

    public static void logVisitStart(Context context, String beaconId, String sessionId, String rssi,
            String start, String last, String dwell) {
        saveVisit(context, "ppm2_ibeacon_visit", "arrive", beaconId, sessionId, rssi, start, last, dwell, null);
    }

    /** A PP beacon's arrival, with its battery level. */
    public static void logVisitStart(Context context, String beaconId, String sessionId, String rssi,
            String start, String last, String dwell, String battery) {
        saveVisit(context, "ppm2_ppbeacon_visit", "arrive", beaconId, sessionId, rssi, start, last, dwell, battery);
    }

    public static void logSessionStart(Context context, String beaconId, String sessionId, String rssi,
            String start, String last, String dwell) {
        saveVisit(context, "ppm2_ibeacon_visit", "sighting", beaconId, sessionId, rssi, start, last, dwell, null);
    }

    public static void logSessionStart(Context context, String beaconId, String sessionId, String rssi,
            String start, String last, String dwell, String battery) {
        saveVisit(context, "ppm2_ppbeacon_visit", "sighting", beaconId, sessionId, rssi, start, last, dwell, battery);
    }

    public static void logVisitEnd(Context context, String beaconId, String sessionId, String start,
            String last, String dwell) {
        saveVisit(context, "ppm2_ibeacon_visit", "depart", beaconId, sessionId, null, start, last, dwell, null);
    }

    public static void logPPBeaconVisitEnd(Context context, String beaconId, String sessionId, String start,
            String last, String dwell, String battery) {
        saveVisit(context, "ppm2_ppbeacon_visit", "depart", beaconId, sessionId, null, start, last, dwell, battery);
    }

    public static void logEnter(Context context, String tagId, String sessionId, String start, String last, String dwell) {
        saveTagVisit(context, "ppm2_ibeacon_tag_visit", "tag_arrive", tagId, sessionId, start, last, dwell);
    }

    public static void logEnterPP(Context context, String tagId, String sessionId, String start, String last, String dwell) {
        saveTagVisit(context, "ppm2_ppbeacon_tag_visit", "tag_arrive", tagId, sessionId, start, last, dwell);
    }

    public static void logUpdate(Context context, String tagId, String sessionId, String start, String last, String dwell) {
        saveTagVisit(context, "ppm2_ibeacon_tag_visit", "tag_sighting", tagId, sessionId, start, last, dwell);
    }

    public static void logUpdatePP(Context context, String tagId, String sessionId, String start, String last, String dwell) {
        saveTagVisit(context, "ppm2_ppbeacon_tag_visit", "tag_sighting", tagId, sessionId, start, last, dwell);
    }

    public static void logLeave(Context context, String tagId, String sessionId, String start, String last, String dwell) {
        saveTagVisit(context, "ppm2_ibeacon_tag_visit", "tag_depart", tagId, sessionId, start, last, dwell);
    }

    public static void logLeavePP(Context context, String tagId, String sessionId, String start, String last, String dwell) {
        saveTagVisit(context, "ppm2_ppbeacon_tag_visit", "tag_depart", tagId, sessionId, start, last, dwell);
    }

    /** A local notification shown in the notification bar. */
    public static void logNotification(Context context, String noticeId, String title, String message,
            String kind, String extra, String advertisingId, String advertisingAction) {
        saveLog(context, "IMP", "notice", "notice_id", noticeId, "title", title, "message", message,
                "kind", kind, "extra", extra, "adid", advertisingId, "adv_action", advertisingAction);
    }

    /** A notice handed to the app as data only. */
    public static void logSilentNotification(Context context, String noticeId, String title, String message,
            String kind, String extra, String advertisingId, String advertisingAction) {
        saveLog(context, "IMP", "silent_notice", "notice_id", noticeId, "title", title, "message", message,
                "kind", kind, "extra", extra, "adid", advertisingId, "adv_action", advertisingAction);
    }

    public static void logNotificationOpened(Context context, String noticeId, String title, String message) {
        saveLog(context, "IMP", "notice_open", "notice_id", noticeId, "title", title, "message", message);
    }

    /** A notice the app shows itself, for the tag (and its element) that brought it. */
    public static void saveImpLog(Context context, String noticeId, String title, String body, String kind,
            String tagKind, String tagId, String elementId) {
        saveLog(context, "IMP", "imp", "notice_id", noticeId, "title", title, "message", body, "kind", kind,
                "tag_kind", tagKind, "tag_id", tagId, "element_id", elementId);
    }

    /** As saveImpLog, for the notice shown first. */
    public static void saveImpLogPrimary(Context context, String noticeId, String title, String body, String kind,
            String tagKind, String tagId, String elementId) {
        saveLog(context, "IMP", "imp_primary", "notice_id", noticeId, "title", title, "message", body, "kind", kind,
                "tag_kind", tagKind, "tag_id", tagId, "element_id", elementId);
    }

    private static void saveVisit(Context context, String flag, String action, String beaconId, String sessionId,
            String rssi, String start, String last, String dwell, String battery) {
        if (context != null && AppConfigPrefs.getFlag(context, flag)) {
            saveLog(context, "ibeacon_act", action, "beacon_id", beaconId, "session_id", sessionId, "rssi", rssi,
                    "start_time", start, "last_update_time", last, "dwell_time", dwell, "battery", battery);
        }
    }

    private static void saveTagVisit(Context context, String flag, String action, String tagId, String sessionId,
            String start, String last, String dwell) {
        if (context != null && AppConfigPrefs.getFlag(context, flag)) {
            saveLog(context, "ibeacon_act", action, "tag_id", tagId, "session_id", sessionId,
                    "start_time", start, "last_update_time", last, "dwell_time", dwell);
        }
    }

    /** Stores one event for sending; parameters come in name, value pairs, null values left out. */
    private static void saveLog(Context context, String type, String action, String... params) {
        Uri.Builder builder = new Uri.Builder().appendQueryParameter("cp_act", action);
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                builder.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        saveQuery(context, type, builder.build().getEncodedQuery());
    }

    /** Stores one event for sending: the fields every log carries, then the event's own query. */
    static void saveQuery(Context context, String type, String query) {
        if (context == null) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("ver", PrefsStore.getString(context, "pp_common_data", "jp.evvetro.ppsdkversion"))
                    .appendQueryParameter("rnd", UUID.randomUUID().toString())
                    .appendQueryParameter("os", "android")
                    .appendQueryParameter("app_key", PrefsStore.getString(context, "pp_common_data", "app_auth_key"))
                    .appendQueryParameter("ckp", DeviceIdStore.load(context))
                    .appendQueryParameter("cp_app", context.getPackageName())
                    .appendQueryParameter("cp_time", String.valueOf(now / 1000L))
                    .appendQueryParameter("cp_date", DateFormatter.format(now, "yyyy-MM-dd HH:mm:ss"))
                    .appendQueryParameter("cp_type", type);
            ErrorLogItem item = new ErrorLogItem();
            item.sendLog = builder.build().getEncodedQuery() + "&" + query;
            item.sendLogType = type;
            LocationDataStore.insertLocationData(context, item);
            // A send of its type follows within half an hour, or with the one already scheduled.
            AdjustmentLogTask.getInstance(context.getApplicationContext()).scheduleAdjustmentLog(type, now, query);
        } catch (Exception e) {
            log(context, ExceptionFormatter.format(e));
        }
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
        // The device and SDK state as the error report reads it.
        ErrorReport state = new ErrorReport(context, null);
        record.sdkVersionCode = state.getTccm();
        record.sdkPushState = state.getPushState();
        record.locationState = state.getLocationState();
        record.bluetoothState = state.getBluetoothState();
        record.wifiState = state.getWifiState();
        record.networkState = state.getNetworkState();
        record.sdkStarted = state.getSdkStartedState();
        record.beaconStarted = state.getBeaconStartedState();
        record.geoStarted = state.getGeoareaStartedState();
        record.wifiStarted = state.getWifiStartedState();
        record.totalStorage = ErrorReport.getTotalStorageCapacity();
        record.freeStorage = ErrorReport.getFreeStorageCapacity();
        int newline = message.indexOf('\n');
        record.errorName = newline < 0 ? message : message.substring(0, newline);
        record.errorCode = "0";
        record.errorMessage = message;
        record.stackTrace = newline < 0 ? null : message.substring(newline + 1);
        return record;
    }
}
