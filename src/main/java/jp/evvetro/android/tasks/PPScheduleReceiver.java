package jp.evvetro.android.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import jp.evvetro.android.obfuscated.geosession.InsidePushLocationManager;
import jp.evvetro.android.obfuscated.geosession.LocationServicesManager;
import jp.evvetro.android.obfuscated.manager.S3Manager;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.statistics.RequestSender;
import jp.evvetro.android.schedule.ScheduleManager;

/**
 * Receives the SDK's own alarms (ScheduleManager, AppConfigManager) and the location updates that
 * LocationServicesManager and InsidePushLocationManager request. Explicit intents only.
 */
public class PPScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final String action = intent.getAction();
        final PendingResult pendingResult = goAsync();
        // The work touches files, databases and the network, so it leaves the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handle(appContext, action, intent);
                } catch (Exception e) {
                    new StringBuilder("[PPScheduleReceiver][onReceive] : ").append(e.getMessage());
                } finally {
                    pendingResult.finish();
                }
            }
        }).start();
    }

    private static void handle(Context context, String action, Intent intent) {
        switch (action) {
            case "detect_reset_alarm":
                AppConfigManager.getInstance(context).resetDetectCountIfNeeded();
                break;
            case "get_s3_list_alarm":
                if (AppStateUtil.isEnabled(context)) {
                    S3Manager.getInstance(context).syncAll();
                }
                ScheduleManager.getInstance(context).registerGetS3ListAlarm();
                break;
            case "send_log_alarm":
                if (!AppStateUtil.isStopped(context)) {
                    RequestSender.getInstance(context).sendRequest(intent.getStringExtra("intent_key_send_log_type"));
                }
                break;
            case "jp.pp.android.schedulemanager.update.time":
                BatchTaskManager.getInstance(context).sendPending();
                break;
            case "jp.pp.android.schedulemanager.batch.job.check":
                ScheduleManager.getInstance(context).checkBatchJobs();
                AdjustmentLogTask.getInstance(context).sendPendingAdjustmentLogs();
                break;
            case "jp.pp.android.location.changed": {
                Location location = lastLocation(intent);
                if (location != null) {
                    LocationServicesManager.getInstance(context).saveLocation(location);
                    GeoAreaMonitorTask.reStartGeoAreaMonitoring(context, location, false, false);
                }
                break;
            }
            case "jp.pp.android.inside.location.changed": {
                Location location = lastLocation(intent);
                if (location != null) {
                    InsidePushLocationManager manager = InsidePushLocationManager.getInstance();
                    String sessionId = manager.getSessionId();
                    // One fix answers the inside push, so the updates stop here.
                    manager.stopLocationUpdates(context);
                    GeoAreaMonitorTask.pushGeoAreaInside(context, sessionId, location);
                }
                break;
            }
            default:
                break;
        }
    }

    private static Location lastLocation(Intent intent) {
        if (!LocationResult.hasResult(intent)) {
            return null;
        }
        LocationResult result = LocationResult.extractResult(intent);
        return result != null ? result.getLastLocation() : null;
    }
}
