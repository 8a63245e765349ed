package jp.evvetro.android.tasks;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.obfuscated.beacon.BeaconRecordAccess;
import jp.evvetro.android.obfuscated.beacon.LocationDataStore;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.model.ErrorLogItem;
import jp.evvetro.android.obfuscated.network.NetworkManager;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.util.AppAuthUtil;
import jp.evvetro.android.obfuscated.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the logs waiting in send_log_data to the API, one log type at a time; the type "error"
 * sends the error logs kept in error_log_data.
 */
public final class PpSendLogsTask {
    static final String ERROR_LOG_TYPE = "error";

    /**
     * Posts the stored logs of one type (all of them for a null or empty type) and deletes those
     * the server took. A failed send deletes nothing, so the logs go again on the next run.
     *
     * @param context Context
     * @param logType send log type
     * @param timeout not used: the request has the requester's own timeouts
     * @param timeoutErrorJson not used
     * @return true when nothing was waiting or everything was sent
     */
    public boolean sendPendingLogs(final Context context, final String logType, final long timeout, final String timeoutErrorJson) {
        final boolean errors = ERROR_LOG_TYPE.equals(logType);
        final List<ErrorLogItem> items = errors ? BeaconRecordAccess.getAllRecords(context)
                : LocationDataStore.getLocationsByKey(context, logType);
        // findByType gives null for no rows.
        if (items == null || items.isEmpty()) {
            return true;
        }
        final IdentityManager identity = IdentityManager.getInstance(context);
        if (identity.appAuthKey == null) {
            return false;
        }
        try {
            final JSONArray logs = new JSONArray();
            for (ErrorLogItem item : items) {
                logs.put(item.sendLog);
            }
            final JSONObject json = new JSONObject();
            json.put("os", "android");
            json.put("app", DeviceUtil.getAppPackageName(context));
            json.put("app_key", identity.appAuthKey);
            json.put("uuid", identity.getDeviceId());
            json.put("log_type", logType == null ? "" : logType);
            json.put("logs", logs);
            final ArrayList<String> bodies = new ArrayList<>();
            bodies.add(json.toString());

            final String response = NetworkManager.getInstance(context)
                    .requestWithUrl(null, bodies, UrlBuilder.buildApiUrl("sendlog"), null);
            final Pair<Integer, HashMap<String, String>> result = AppAuthUtil.parseResponse(response);
            if (result == null || 2000 != result.first) {
                return false;
            }
            for (ErrorLogItem item : items) {
                if (errors) {
                    BeaconRecordAccess.deleteRecordByTimestamp(context, item.id);
                } else {
                    LocationDataStore.deleteLocationData(context, item.id);
                }
            }
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }
}
