/*
 * Loads, applies and rate-limits the remote configuration that controls monitoring, using one
 * shared instance whose context is replaced on every getInstance call. fetchConfig snapshots the
 * stored settings into an AppConfig, runs the request, and on success hands the snapshot to
 * applyConfig, which acts only where the snapshot and the current store differ. The geo-area and
 * beacon detection counters are read and written under the shared lock, and they are checked
 * against their limits when monitoring is started or stopped. The daily reset keeps a
 * local-midnight timestamp and clears both counters once 24 hours have passed or the clock has
 * gone backwards; before Lollipop the next reset is also scheduled as an alarm.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import jp.evvetro.android.constants.ConfigKeys;
import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.obfuscated.core.AppConfig;
import jp.evvetro.android.obfuscated.core.ConfigEventType;
import jp.evvetro.android.obfuscated.area.AreaManager;
import jp.evvetro.android.obfuscated.monitoring.ServiceStateSetter;
import jp.evvetro.android.obfuscated.geosession.LocationServicesManager;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.BatchAlarmSetter;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.request.AppConfigRequest;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.schedule.ScheduleManager;

/**
 * Singleton; every public method except initResetDate returns early or false when context is null.
 */
public final class AppConfigManager {
    /**
     * Package-visible and overwritten by each getInstance call, so the instance always works with
     * the most recent caller's context.
     */
    Context context = null;
    private static AppConfigManager instance;
    /**
     * Guards the detect counters and the reset timestamp; Java monitors are reentrant, so
     * scheduleResetDetectCountAlarm can hold it while resetDetectCountIfNeeded takes it again.
     */
    private static final Object lock = new Object();
    private AppConfigManager(final Context context) {
        this.context = context;
    }
    public static synchronized AppConfigManager getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new AppConfigManager(context);
            } else {
                // Swapping the context keeps one instance, and with it one lock, for all callers.
                instance.context = context;
            }
            return instance;
        }
    }
    /**
     * Compares the pre-request snapshot in config with the current stored values and pushes each
     * setting to its subsystem; returns false if any step throws, after logging the formatted
     * exception.
     */
    private boolean applyConfig(final AppConfig config) {
        try {
            final ServiceStateSetter serviceStateSetter = new ServiceStateSetter();

            final boolean isStopped = AppConfigPrefs.isStopped(context);
            // The overall stop flag is applied only when the running state disagrees with the
            // stored one, which avoids redundant toggles.
            if(AppStateUtil.isServiceStopped(context) != isStopped)
                serviceStateSetter.setStopped(context, isStopped);

            // The per-feature stop states are pushed only while the service as a whole is running.
            if (!isStopped) {
                serviceStateSetter.setState(
                        context, ConfigEventType.BEACON_STOP.name(), AppConfigPrefs.isBeaconStopped(context));
                serviceStateSetter.setState(
                        context, ConfigEventType.GEOAREA_STOP.name(), AppConfigPrefs.isGeoareaStopped(context));
                serviceStateSetter.setState(
                        context, ConfigEventType.WIFI_STOP.name(), AppConfigPrefs.isWifiStopped(context));
                serviceStateSetter.setState(
                        context, ConfigEventType.TIME_NOTIFICATION_STOP.name(), AppConfigPrefs.isTimePushStopped(context));
                // The error-log stop state is the inverse of the ppm2_error flag: ppm2_error true
                // means error logging runs.
                serviceStateSetter.setState(
                        context, ConfigEventType.ERROR_LOG_STOP.name(), !AppConfigPrefs.isPpm2Error(context));
            }
            //ジオエリア
            if (AppConfigPrefs.isGeoareaDetectLimitEnabled(context)) {
                // Monitoring stops only when a limit is enabled and reached; in every other case
                // it is (re)started, so lifting the limit resumes monitoring.
                if (isGeoAreaLimitReached()) {
                    AreaManager.getInstance().stopGeoAreaMonitoring(context);
                } else {
                    AreaManager.getInstance().startGeoAreaMonitoring(context);
                }
            } else {
                AreaManager.getInstance().startGeoAreaMonitoring(context);
            }

            //ポリゴン
            final boolean isPolygonEnabled = AppConfigPrefs.isPolygonEnabled(context);//現在値
            // Geofences are rebuilt only when the polygon flag changed, and they receive the
            // current stored value, not the snapshot value.
            if(config.isPolygonEnable() != isPolygonEnabled)
                LocationServicesManager.getInstance(context).updateGeofences(isPolygonEnabled);

            //ビーコンの制限処理
            if (AppConfigPrefs.isBeaconDetectLimitEnabled(context)) {
                if (isBeaconLimitReached()) {
                    AreaManager.getInstance().stopBeaconMonitoring(context);
                } else {
                    AreaManager.getInstance().startBeaconMonitoring(context);
                }
            } else {
                AreaManager.getInstance().startBeaconMonitoring(context);
            }

            // The store holds milliseconds and the snapshot holds seconds, e.g. 3600000 ms / 1000
            // = 3600, which matches the value put into the map in fetchConfig.
            final int sendLogInterval = (int)(AppConfigPrefs.getSendLogInterval(context)/1000);
            if(config.getSendLogInterval() != sendLogInterval)
                HandlerThreadManager.getInstance(context).runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //バッチ再セット
                            // The batch tasks are cancelled with their run times zeroed, and the
                            // offline job's time too, so that all of them register again.
                            BatchTaskManager.resetBatchTimes(context);
                            // Zeroing the last job time before registering with the current date
                            // makes the registration treat every job as due to be scheduled again.
                            BatchAlarmSetter.setLastJobTime(context, 0, false);
                            BatchTaskManager.registerBatchJobs(context, new Date());
                        } catch (Exception e) {
                            new StringBuilder("[PPAppConfigManager][updateBatchAlarm]").append(e.getMessage());
                        }
                    }
                });

            //差分送信フラグ
            final boolean vlUser = AppConfigPrefs.getFlag(context, "vl_user");
            // Each differential-send flag is forwarded to the logger only on change, with the
            // current stored value.
            if(config.isVlUser() != vlUser)
                PPLogger.getLogger(context).setDataSource("vl_user", vlUser);

            final boolean vlArea = AppConfigPrefs.getFlag(context, "vl_area");
            if(config.isVlArea() != vlArea)
                PPLogger.getLogger(context).setDataSource("vl_area", vlArea);

            final boolean vlError = AppConfigPrefs.getFlag(context, "vl_error");
            if(config.isVlError() != vlError)
                PPLogger.getLogger(context).setDataSource("vl_error", vlError);

            //差分送信 エリア取得 インターバル[分]
            final long vlAreaInterval = AppConfigPrefs.getVlInterval(context, "vl_area_interval", 15L);
            // Defaults of 15 and 1440 minutes match the defaults used in the snapshot, so an unset
            // value never counts as a change.
            if(config.getVlAreaGetInterval() != vlAreaInterval)
                PPLogger.getLogger(context).setCfgInterval("vl_area_interval", vlAreaInterval);

            //差分送信 ログ送信（バッチ）インターバル[分]
            final long sendLogTaskInterval = AppConfigPrefs.getVlInterval(context, "send_log_task_interval", 1440L);
            if(config.getVlLogSendInterval() != sendLogTaskInterval)
                PPLogger.getLogger(context).setCfgInterval("send_log_task_interval", sendLogTaskInterval);

            //差分送信 エリア更新
            final boolean vlAreaUpdate = AppConfigPrefs.isVlAreaUpdate(context);
            if(config.isVlAreaUpdate() != vlAreaUpdate)
                PPLogger.getLogger(context).setAreaUpdate(vlAreaUpdate);

            return true;
        } catch (Exception e) {
            e.getMessage();
            ErrorLogger.logError(context, ExceptionFormatter.format(e));
            return false;
        }
    }

    /**
     * The count is read and written back under lock so that two concurrent detections cannot both
     * write the same incremented value; nothing is counted while the limit is disabled.
     */
    public final void incrementGeoAreaDetectCount() {
        if(context == null) {
            return;
        }

        synchronized (lock) {
            if(AppConfigPrefs.isGeoareaDetectLimitEnabled(context))
                PrefsStore.put(context, "pp_app_config", "pp_geoarea_detect_count", AppConfigPrefs.getGeoareaDetectCount(context)+1);
        }
    }

    /**
     * lightRequest only selects the UUID-based request path; the return value is false if the
     * request fails (applyConfig is then skipped), otherwise applyConfig's result.
     */
    public final boolean fetchConfig(final boolean lightRequest) {
        if(context == null) {
            return false;
        }

        // The snapshot is built before the request, so applyConfig can tell which stored settings
        // differ from it afterwards.
        final HashMap<String,String> map=new HashMap<String,String> ();
        map.put("status_code", "2000");
        // ジオエリア監視回数制限
        map.put("geoarea_detect_limit", String.valueOf(AppConfigPrefs.getGeoareaDetectLimit(context)));
        // ポリゴン監視
        map.put("polygon_enable", String.valueOf(AppConfigPrefs.isPolygonEnabled(context)));
        // ビーコン監視回数制限
        map.put("beacon_detect_limit", String.valueOf(AppConfigPrefs.getBeaconDetectLimit(context)));
        // 停止ON/OFF(ジェネラル)
        map.put("stop", String.valueOf(AppConfigPrefs.isStopped(context)));
        // 停止ON/OFF(ビーコン)
        map.put("beacon_stop", String.valueOf(AppConfigPrefs.isBeaconStopped(context)));
        // 停止ON/OFF(エリア)
        map.put("geoarea_stop", String.valueOf(AppConfigPrefs.isGeoareaStopped(context)));
        // 停止ON/OFF(WiFi)
        map.put("wifi_stop", String.valueOf(AppConfigPrefs.isWifiStopped(context)));
        // 停止ON/OFF(時刻先送り通知)
        map.put("time_push_stop", String.valueOf(AppConfigPrefs.isTimePushStopped(context)));
        map.put("ppm2_error", String.valueOf(AppConfigPrefs.isPpm2Error(context)));
        // ログ送信インターバル
        map.put("send_log_interval", String.valueOf(AppConfigPrefs.getSendLogInterval(context)/1000));
        for(String key : ConfigKeys.keys) {
            map.put(key, String.valueOf(AppConfigPrefs.getFlag(context, key)));
        }
        // vl_areaの取得インターバル
        map.put("vl_area_get_interval", String.valueOf(AppConfigPrefs.getVlInterval(context, "vl_area_interval", 15L)));
        // 差分送信 ログ送信（バッチ）動作のインターバル[分]
        map.put("vl_log_send_interval", String.valueOf(AppConfigPrefs.getVlInterval(context, "send_log_task_interval", 1440L)));
        // vl_areaの更新想定フラグ
        map.put("vl_area_update", String.valueOf(AppConfigPrefs.isVlAreaUpdate(context)));

        // Built from strings, so every value above passes through String.valueOf.
        final AppConfig config = new AppConfig(map);
        boolean result;
        final AppConfigRequest request = new AppConfigRequest(context);
        request.setUseUuidPath(lightRequest);
        result = request.fetchConfig();
        if (result) {
            result = applyConfig(config);
        }
        return result;
    }

    /**
     * Reached means count >= limit, e.g. count 5 with limit 5 is reached and count 4 is not; it is
     * never reached while the limit is disabled.
     */
    public final boolean isGeoAreaLimitReached() {
        if(context == null) {
            return false;
        }

        synchronized (lock) {
            if (AppConfigPrefs.isGeoareaDetectLimitEnabled(context)) {
                return (AppConfigPrefs.getGeoareaDetectCount(context) >= AppConfigPrefs.getGeoareaDetectLimit(context));
            }
            return false;
        }
    }

    /**
     * Same read-increment-write under lock as the geo-area counter, but for the beacon counter.
     */
    public final void incrementBeaconDetectCount() {
        if(context == null) {
            return;
        }

        synchronized (lock) {
            if(AppConfigPrefs.isBeaconDetectLimitEnabled(context))
                PrefsStore.put(context, "pp_app_config", "pp_beacon_detect_count", AppConfigPrefs.getBeaconDetectCount(context)+1);
        }
    }

    public final boolean isBeaconLimitReached() {
        if(context == null) {
            return false;
        }

        synchronized (lock) {
            if (AppConfigPrefs.isBeaconDetectLimitEnabled(context)) {
                return (AppConfigPrefs.getBeaconDetectCount(context) >= AppConfigPrefs.getBeaconDetectLimit(context));
            }
            return false;
        }
    }

    /**
     * S1 : reset日時が0ならリセット日時を保存
     * S3 : systemTimeMillis - resetTimeMillis >= 24h ならリセット＆保存
     * S4 : systemTimeMillis < resetTimeMillis ならリセット＆保存
     */
    public final void resetDetectCountIfNeeded() {
        // Does nothing without a context, which also keeps the prefs calls below from receiving
        // null.
        if(context == null) {
            return;
        }

        final long resetDate = AppConfigPrefs.getConfigLimitResetDateTime(context);
        // On first run only the midnight timestamp is stored; the counters are left as they are.
        if(0 == resetDate) {//S1
            saveMidnightResetDate();
            return;
        }
        final long currentDate = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in int; added to the long resetDate, it
        // gives the end of the current 24-hour window.
        new StringBuilder("[PPAppConfigManager][resetDetectCount] resetDate:")
                .append(resetDate).append(", 次回リセット日時:")
                .append(resetDate + 1000 * 60 * 60 * 24);
        // Resets when the window has elapsed or when the current time is earlier than the stored
        // midnight, e.g. after the device clock was set back.
        if (currentDate >= resetDate + 1000 * 60 * 60 * 24 ||
                currentDate < resetDate) {//S3 S4
            try {
                //ジオエリア、ビーコンのモニタリング回数
                // The writes run under lock, so an increment cannot write back a count read
                // before the reset. Monitoring restarts outside it: AreaManager calls getInstance.
                synchronized (lock) {
                    PrefsStore.put(context, "pp_app_config", "pp_geoarea_detect_count", 0);
                    PrefsStore.put(context, "pp_app_config", "pp_beacon_detect_count", 0);
                    // The new timestamp is the midnight of the current day, not resetDate + 24h,
                    // so a reset after several idle days starts a fresh window from today.
                    saveMidnightResetDate();
                }

                // Monitoring is restarted unconditionally because the counters are now zero, which
                // puts both below any limit.
                AreaManager.getInstance().startGeoAreaMonitoring(context);
                AreaManager.getInstance().startBeaconMonitoring(context);
            } catch (final Exception e) {}
        }
    }

    /**
     * 現在保持しているリセット時刻＝現在の日付0:00
     */
    private void saveMidnightResetDate() {
        // Uses the device's default time zone, so the stored instant is local midnight; called at
        // 15:30, it stores 00:00 of the same day.
        final Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        PrefsStore.put(context, "pp_app_config",
                "pp_config_limit_reset_date_time", cal.getTimeInMillis());
    }

    /**
     * S1 : リセット日時が未設定 or 現在時刻がリセット日時より前 or リセット日時から24h以降の場合のみ、リセットする
     */
    public final void initResetDate() {
        // The early return holds only when a timestamp exists and now lies in [savedReset,
        // savedReset + 24h); otherwise a reset is due.
        final long savedReset = AppConfigPrefs.getConfigLimitResetDateTime(context);
        final long now = System.currentTimeMillis();
        new StringBuilder("[PPAppConfigManager][initAppConfigResetDate] リセット日時:")
                .append(DateFormatter.format(savedReset, "yyyy/MM/dd HH:mm:ss.SSS"));
        new StringBuilder("[PPAppConfigManager][initAppConfigResetDate] 現在時刻:")
                .append(DateFormatter.format(now, "yyyy/MM/dd HH:mm:ss.SSS"));

        // S1
        if(0 != savedReset && now >= savedReset && now < savedReset + 1000 * 60 * 60 * 24) {
            return;
        }

        // Lollipop and later reset directly here; earlier versions reset and then also arm an
        // alarm for the next reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resetDetectCountIfNeeded();
        } else {
            //回数制御リセットのアラームを設定する
            scheduleResetDetectCountAlarm();
        }
    }

    /**
     * 回数制御のリセット
     * 1. リセットすべきならリセット
     * 2. 回数制御のリセットアラーム設定
     */
    public final boolean scheduleResetDetectCountAlarm() {
        // Resets if due, then arms an alarm 24h after the stored midnight; returns the scheduler's
        // result, or false on any exception.
        if(context == null) {
            return false;
        }

        synchronized (lock) {
            try {
                //回数制御のリセット
                resetDetectCountIfNeeded();

                //回数制御のリセットのアラーム設定
                final long savedReset = AppConfigPrefs.getConfigLimitResetDateTime(context);
                new StringBuilder("[PPAppConfigManager][resetDetectCountAlarm] 前回リセット日時 : ")
                        .append(DateFormatter.format(savedReset, "yyyy/MM/dd HH:mm:ss.SSS"));
                // Read after the possible reset, so the alarm targets the next midnight after the
                // latest reset, e.g. stored 00:00 gives an alarm at 00:00 the following day.
                final long nextReset = savedReset + 1000 * 60 * 60 * 24;
                new StringBuilder("[PPAppConfigManager][resetDetectCountAlarm] 次回リセット日時 : ")
                        .append(DateFormatter.format(nextReset, "yyyy/MM/dd HH:mm:ss.SSS"));
                return ScheduleManager.getInstance(context).setDetectResetAlarm(nextReset);
            } catch (Exception e) {
                new StringBuilder("[PPAppConfigManager][resetDetectCountAlarm] : ").append(e.getMessage());
                return false;
            }
        }
    }
}
