package jp.evvetro.android.obfuscated.area;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Date;
import java.util.HashMap;

import jp.evvetro.android.PPNotificationListener;
import jp.evvetro.android.PPSDKClickUserAppNotificationListener;
import jp.evvetro.android.PPSDKManagerListener;
import jp.evvetro.android.PPTagInf;
import jp.evvetro.android.obfuscated.beacon.NotificationReadMarker;
import jp.evvetro.android.obfuscated.bluetooth.BluetoothHelper;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.FlagStore;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.request.AppAuthRequest;
import jp.evvetro.android.obfuscated.sender.ClickUserAppNotificationSender;
import jp.evvetro.android.obfuscated.sender.NotificationListenerSender;
import jp.evvetro.android.obfuscated.sender.SdkManagerListenerSender;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.statistics.UserStatistics;
import jp.evvetro.android.obfuscated.util.AppAuthUtil;
import jp.evvetro.android.obfuscated.util.DeviceUtil;
import jp.evvetro.android.obfuscated.util.PushTokenUpdater;
import jp.evvetro.android.schedule.ScheduleManager;
import jp.evvetro.android.tasks.AppConfigManager;
import jp.evvetro.android.tasks.BatchTaskManager;
import jp.evvetro.android.tasks.GeoAreaMonitorTask;
import jp.evvetro.android.tasks.HandlerThreadManager;
import jp.evvetro.android.tasks.NotificationTask;

/**
 * Does the work behind PPSDKManager: the service start and stop, the beacon and geofence
 * monitoring and their daily detect limits, tag notifications and user-app notification clicks.
 */
public final class AreaManager {
    /** Error code for a missing argument, as NotificationTask reports it. */
    private static final int ERROR_INVALID_ARGUMENT = 1001;

    private static AreaManager instance;

    private AreaManager() {
    }

    public static synchronized AreaManager getInstance() {
        if (instance == null) {
            instance = new AreaManager();
        }
        return instance;
    }

    /**
     * アプリ非依存のユーザ識別子（デバイスID）を返します.
     */
    public static String getPpUuid(Context context) {
        return IdentityManager.getInstance(context.getApplicationContext()).getDeviceId();
    }

    /**
     * Registers the app: stores the app key, resolves the device ID, gets the temporary
     * credentials (gettoken), syncs the push token and schedules the batches. The listener hears
     * the result; a failed token request reports its status code (10001 offline).
     */
    public void serviceStart(final Context context, final String appId, final PPSDKManagerListener listener) {
        final SdkManagerListenerSender sender = new SdkManagerListenerSender(listener);
        if (context == null || TextUtils.isEmpty(appId)) {
            sender.notifyServiceStartFailed(ERROR_INVALID_ARGUMENT);
            return;
        }
        final Context appContext = context.getApplicationContext();
        // gettoken goes over the network, so the start runs on the SDK's own thread.
        HandlerThreadManager.getInstance(appContext).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int status = register(appContext, appId);
                    if (status == 2000 || status == 9999) {
                        sender.notifyServiceStarted();
                    } else {
                        sender.notifyServiceStartFailed(status);
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(appContext, ExceptionFormatter.format(e));
                    sender.notifyServiceStartFailed(0);
                }
            }
        });
    }

    /**
     * Returns the status of the token request; the service counts as started only on success.
     */
    private int register(Context context, String appId) {
        PrefsStore.putString(context, "pp_common_data", "app_auth_key", appId);
        DeviceUtil.saveSdkVersion(context);
        IdentityManager identity = IdentityManager.getInstance(context);
        identity.appAuthKey = appId;
        identity.getDeviceId();

        // A cached token is reused while it has more than a day left.
        Pair<Integer, HashMap<String, String>> auth = AppAuthUtil.parseResponse(new AppAuthRequest(context).fetchToken(true));
        int status = auth != null ? auth.first : 0;
        if (status != 2000 && status != 9999) {
            return status;
        }
        AppAuthUtil.saveCredentials(context, auth.second);

        PrefsStore.setBoolean(context, AppStateUtil.FILE, AppStateUtil.KEY_SERVICE_STARTED, true);
        PrefsStore.setBoolean(context, AppStateUtil.FILE, AppStateUtil.KEY_SERVICE_STOPPED, false);

        // Registered now, so the token is synced with the server.
        PushTokenUpdater.forceRefreshPushToken(context, false);

        // Batches: the periodic tasks (again after a stop, which zeroed their times), the
        // JobScheduler jobs (or the alarm below API 21), the job check, the S3 list alarm and the
        // daily detect-count reset.
        BatchTaskManager.registerBatchJobs(context, new Date());
        ScheduleManager scheduleManager = ScheduleManager.getInstance(context);
        scheduleManager.scheduleBatchJobs(new Date().getTime());
        scheduleManager.checkBatchJobs();
        scheduleManager.registerGetS3ListAlarm();
        AppConfigManager.getInstance(context).initResetDate();
        // The user's state at the start goes with the next logs.
        new UserStatistics(context).save();
        return status;
    }

    /**
     * Stops every detection and the batches; the app key and device ID stay. The state is
     * written first, so the service counts as stopped even if stopping a detection fails.
     */
    public void serviceStop(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        PrefsStore.setBoolean(appContext, AppStateUtil.FILE, AppStateUtil.KEY_SERVICE_STARTED, false);
        PrefsStore.setBoolean(appContext, AppStateUtil.FILE, AppStateUtil.KEY_SERVICE_STOPPED, true);
        PrefsStore.setBoolean(appContext, AppStateUtil.FILE, AppStateUtil.KEY_BEACON_STARTED, false);
        AppStateUtil.setGeoAreaStarted(appContext, false);
        AppStateUtil.setWifiStarted(appContext, false);
        // Not enabled any more, so the batch jobs and pending log sends are cancelled.
        ScheduleManager.getInstance(appContext).restartBatchJobsIfNeeded();
        BatchTaskManager.resetBatchTimes(appContext);
        stopBeaconMonitoring(appContext);
        stopGeoAreaMonitoring(appContext);
    }

    public void startBeaconDetection(Context context) {
        if (context == null || !AppStateUtil.canStartDetection(context)) {
            return;
        }
        PrefsStore.setBoolean(context, AppStateUtil.FILE, AppStateUtil.KEY_BEACON_STARTED, true);
        startBeaconMonitoring(context);
    }

    public void stopBeaconDetection(Context context) {
        if (context == null) {
            return;
        }
        PrefsStore.setBoolean(context, AppStateUtil.FILE, AppStateUtil.KEY_BEACON_STARTED, false);
        stopBeaconMonitoring(context);
    }

    /**
     * Scans when the app asked for beacons, the config does not stop them, Bluetooth is usable
     * and today's detect limit is not reached.
     */
    public void startBeaconMonitoring(Context context) {
        if (context == null || !AppStateUtil.isActive(context) || !AppStateUtil.isBeaconStarted(context)
                || AppConfigPrefs.isBeaconStopped(context)) {
            return;
        }
        if (!DeviceUtil.getConnectivityStates(context)[1] || AppConfigManager.getInstance(context).isBeaconLimitReached()) {
            return;
        }
        new BluetoothHelper().startScanning(context);
    }

    /** Stops the scan; the open visits are closed. */
    public void stopBeaconMonitoring(Context context) {
        if (context == null) {
            return;
        }
        new BluetoothHelper().stopScanning(context);
    }

    public void startGeofenceMonitoring(Context context) {
        startGeoAreaMonitoring(context);
    }

    public void stopGeofenceMonitoring(Context context) {
        stopGeoAreaMonitoring(context);
    }

    /**
     * Registers the nearest areas' geofences when the app asked for geofencing, the config does
     * not stop it, location is usable and today's detect limit is not reached.
     */
    public void startGeoAreaMonitoring(Context context) {
        if (context == null || !AppStateUtil.isActive(context) || !AppStateUtil.isGeoAreaStarted(context)
                || AppConfigPrefs.isGeoareaStopped(context)) {
            return;
        }
        if (!DeviceUtil.getConnectivityStates(context)[0] || AppConfigManager.getInstance(context).isGeoAreaLimitReached()) {
            return;
        }
        FlagStore.setFlag(context, true);
        AppStateUtil.setGeoAreaPending(context, false);
        GeoAreaMonitorTask.reStartGeoAreaMonitoring(context, null, true, true);
    }

    /** Removes the geofences and the area sessions. */
    public void stopGeoAreaMonitoring(Context context) {
        if (context == null) {
            return;
        }
        FlagStore.setFlag(context, false);
        GeoAreaMonitorTask.reset(context);
    }

    /**
     * Wi-Fi areas are not detected from Android 8.0 on, where PPSDKManager returns before this.
     */
    public void startWifiDetection(Context context) {
    }

    public void stopWifiDetection(Context context) {
    }

    /**
     * Wi-Fi notifications went with the Wi-Fi areas; the listener hears nothing.
     */
    @Deprecated
    public void callNotificationForWifi(Context context, String appId, PPSDKManagerListener listener) {
    }

    /**
     * Stops whichever monitoring has reached today's detect limit. The daily reset starts it again.
     */
    public void handleGeoAreaLimit(Context context) {
        if (context == null) {
            return;
        }
        AppConfigManager configManager = AppConfigManager.getInstance(context);
        if (configManager.isGeoAreaLimitReached()) {
            stopGeoAreaMonitoring(context);
        }
        if (configManager.isBeaconLimitReached()) {
            stopBeaconMonitoring(context);
        }
    }

    public void handleLimitReached(Context context) {
        handleGeoAreaLimit(context);
    }

    public void refreshGeoAreas(Context context) {
        handleGeoAreaLimit(context);
    }

    public void reloadAreas(Context context) {
        handleGeoAreaLimit(context);
    }

    public void clearAll(Context context) {
        handleGeoAreaLimit(context);
    }

    /** Location went away: the geofences go too. */
    public void sendDeletedGeoAreaInfo(Context context) {
        stopGeoAreaMonitoring(context);
    }

    /** Bluetooth went away: the scan stops and the visits close. */
    public void sendDeletedBeaconInfo(Context context) {
        stopBeaconMonitoring(context);
    }

    public void sendDeletedWifiInfo(Context context) {
    }

    public void sendGeoAreaAddGeofenceRequest(Context context) {
        startGeoAreaMonitoring(context);
    }

    public void sendBeaconAddRequest(Context context) {
        startBeaconMonitoring(context);
    }

    public void sendWiFiAddRequest(Context context) {
    }

    /**
     * Looks up the tag's notices and issues them; the listener hears failures and app data.
     */
    public void sendTagNotification(final Context context, final PPTagInf tagInf, PPNotificationListener listener) {
        new NotificationListenerSender(listener);
        final Context appContext = context != null ? context.getApplicationContext() : null;
        HandlerThreadManager.getInstance(appContext).runOnNotificationThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new NotificationTask().notifyTag(appContext, tagInf, false);
                } catch (Exception e) {
                    ErrorLogger.logError(appContext, ExceptionFormatter.format(e));
                }
            }
        });
    }

    /**
     * The app showed an SDK notice itself and the user opened it: the open is logged and the
     * notice marked read, as PPNotificationService does for the SDK's own notifications.
     */
    public void didClickUserAppNotification(Context context, final String uuid, final PPSDKClickUserAppNotificationListener listener) {
        if (context == null || TextUtils.isEmpty(uuid)) {
            ClickUserAppNotificationSender.send(ERROR_INVALID_ARGUMENT, listener);
            return;
        }
        final Context appContext = context.getApplicationContext();
        HandlerThreadManager.getInstance(appContext).postLogCreate(new Runnable() {
            @Override
            public void run() {
                try {
                    ErrorLogger.logNotificationOpened(appContext, uuid, null, null);
                    NotificationReadMarker.markAsRead(appContext, uuid);
                } catch (Exception e) {
                    ErrorLogger.logError(appContext, ExceptionFormatter.format(e));
                }
            }
        });
    }
}
