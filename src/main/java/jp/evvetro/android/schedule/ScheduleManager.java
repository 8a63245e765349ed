/*
 * Singleton that registers batch and send-log work as JobScheduler jobs on API 21 and later, and
 * as AlarmManager broadcasts to PPScheduleReceiver below API 21 and for its own timed checks.
 * Batch jobs 3585 (network) and 3586 (offline) run in PPJobService, which stamps their last run
 * time through BatchAlarmSetter. scheduleBatchJobs and checkBatchJobs compare that stamp with an
 * eight-hour window to decide whether to register the jobs again. Send-log jobs use 3588 for "IMP"
 * and 3589 for other types, and their ids are saved with AdjustmentLogQuery so they can be
 * cancelled later. setBatchCheckAlarm arms a broadcast one hour ahead, and checkBatchJobs arms it
 * again on each pass.
 */
package jp.evvetro.android.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import java.util.Date;
import java.util.List;

import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.BatchAlarmSetter;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.AdjustmentLogQuery;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.tasks.PPScheduleReceiver;

/**
 * PPスケジュールクラス
 */
public final class ScheduleManager {

    /**
     * Holds the context from the first getInstance call; contexts passed to later calls are not
     * used.
     */
    private Context appContext;
    private static ScheduleManager instance = null;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    private ScheduleManager(Context context) {
        this.appContext = context;
    }

    /**
     * スケジューラーインスタンス取得
     *
     * @param context コンテキスト
     * @return スケジューラーインスタンス
     */
    public static synchronized ScheduleManager getInstance(Context context) {

        if (instance == null) {
            instance = new ScheduleManager(context);
        }
        return instance;

    }

    /**
     * バッチ処理とジョブ履歴のリセット
     */
    public synchronized void restartBatchJobsIfNeeded() {

        // API21未満
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        // When the app is disabled, batch jobs are cancelled and their stamps set to zero;
        // send-log jobs are cancelled in every case on API 21 and later.
        if (!AppStateUtil.isEnabled(appContext)) {
            resetBatchJobs();
        }

        // 送信ログジョブの削除
        cancelPendingSendLogJobs();
    }

    /**
     * ジョブキャンセルと状態の削除
     *
     * @param jobId キャンセルするジョブID
     */
    public synchronized void cancelJobAndState(int jobId) {
        // API21未満
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        // Cancels first and then forgets the saved record of the job.
        cancelJob(jobId);
        AdjustmentLogQuery.removeJob(appContext, jobId);
    }

    /**
     * バッチ処理アラーム予約
     *
     * @param nextTime アラーム時間
     */
    public synchronized void scheduleBatchJobs(long nextTime) {
        // API21未満
        if (Build.VERSION.SDK_INT < 21) {
            setBatchResetAlarm(nextTime);

        } else {
            long da = 0;
            long currentMill = new Date().getTime();

            // 8時間チェック、前回実行時刻が有効な範囲内の場合は設定をしない
            da = BatchAlarmSetter.getLastJobTime(appContext, false);
            // Example: a stamp 3 hours old lies within [now minus 8 hours, now], so nothing is
            // scheduled. A stamp of 0, a stamp in the future or one over 8 hours old falls
            // through. Only the offline job's stamp is checked.
            if (0 != da && (da + 28800000L) >= currentMill && da <= currentMill) {
                return;
            }

            /** ネットワークバッチジョブ */
            PersistableBundle extrasOFIn = new PersistableBundle();
            extrasOFIn.putInt("BUNDLE_JOB_TASK_NETWORK_FLAG", 0);
            // Flag 0 marks the network job; PPJobService and checkBatchJobs read this int back to
            // tell the two jobs apart.
            int resultOffIN = schedulePeriodicJob(3585, 900000L, true, extrasOFIn);

            /** オフラインバッチジョブ */
            PersistableBundle extrasOF = new PersistableBundle();
            extrasOF.putInt("BUNDLE_JOB_TASK_NETWORK_FLAG", 1);
            int resultOffNotNetwork = schedulePeriodicJob(3586, 900000L, false, extrasOF);

            // 1 is JobScheduler.RESULT_SUCCESS. If either schedule fails, no alarms or stamps are
            // set, so the next call tries again without the 8-hour skip.
            if (1 == resultOffIN && 1 == resultOffNotNetwork) {
                // Arms a reset alarm one minute ahead and the one-hour check alarm.
                setBatchResetAlarm(new Date().getTime() + 60000L);
                setBatchCheckAlarm();

                /** 該当するタイムスタンプ保存 */
                BatchAlarmSetter.setLastJobTime(appContext, currentMill, true);
                BatchAlarmSetter.setLastJobTime(appContext, currentMill, false);
            }
        }
    }

    /**
     * ログ送信ジョブ予約
     *
     * @param logType         送信ログタイプ
     * @param nextTrySendTime ログ送信時間
     */
    public synchronized void scheduleSendLogJob(String logType, long nextTrySendTime) {
        String tag = "[PPScheduleManager][scheduleSendAdjustLogJob]";

        StringBuilder sb = new StringBuilder(tag);

        int jodId = -1;

        // "IMP" gets 3588 and any other type, null included, gets 3589, so a new job of the same
        // kind replaces the pending one.
        if ("IMP".equals(logType)) {
            jodId = 3588;
        } else {
            jodId = 3589;
        }
        sb.append(" sendLogType : ").append(logType).append(", time : ")
                .append(nextTrySendTime);

        // API21未満
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 an alarm fires at the absolute time, and a per-type request code keeps
            // the types apart.
            int requestCode = getRequestCodeFromLogType(logType);
            scheduleSendLogJobLowLevel(logType, nextTrySendTime, requestCode);
            AdjustmentLogQuery.saveJob(appContext, jodId, nextTrySendTime, logType);
            return;
        }

        // Converts the absolute send time into a delay from now; a time 5 minutes ahead gives
        // 300000 ms.
        long time = nextTrySendTime - new Date().getTime();

        PersistableBundle extras = new PersistableBundle();
        extras.putString("intent_key_send_log_type", logType);
        int result = this.scheduleOneOffJob(jodId, time, true, extras);

        // The job is saved only when scheduling succeeded, so the saved ids match registered jobs.
        if (1 == result) {
            AdjustmentLogQuery.saveJob(appContext, jodId, nextTrySendTime, logType);
        }
    }

    /**
     * 送信ログジョブの削除
     */
    public synchronized void cancelPendingSendLogJobs() {

        if (Build.VERSION.SDK_INT >= 21) {
            // Cancels every saved id and then deletes the saved list; below API 21 nothing is
            // cancelled.
            for (Integer jobId : AdjustmentLogQuery.getJobIds(appContext)) {
                cancelJob(jobId);
            }
            PrefsStore.remove(appContext, "pp_schedule", "pp_send_log_job_id_list");
        }
    }

    /**
     * 検波更新周期スケジュール
     *
     * @param nextDueTime 検波アラームの時間
     */
    public boolean setDetectResetAlarm(long nextDueTime) {

        // One-shot wakeup alarm. The same request code and action give an equal PendingIntent, so
        // a new call replaces the pending alarm. Returns false if anything throws, including a
        // missing AlarmManager.
        try {
            int requestCode = -344;
            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(appContext, PPScheduleReceiver.class);
            intent.setAction("detect_reset_alarm");
            intent.setPackage(appContext.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            am.set(AlarmManager.RTC_WAKEUP, nextDueTime, pendingIntent);

            return true;
        } catch (Exception e) {
            e.getLocalizedMessage();
            return false;
        }
    }

    /**
     * バッチ処理チェック
     * 一定周期以上バッチ処理が実行されていない場合、再登録する
     */
    public synchronized void checkBatchJobs() {
        // API21未満
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }

        try {
            long currentTime = new Date().getTime();
            boolean isNeedReset = false;
            List<JobInfo> jobList = jobScheduler.getAllPendingJobs();
            for (JobInfo info : jobList) {
                int jobId = info.getId();
                // Example: a stamp 9 hours old exceeds 8 hours, so a reset is needed; a stamp of 0
                // after resetBatchJobs also counts. If neither batch job is pending, nothing is
                // reset.
                if (3585 == jobId || 3586 == jobId) {
                    PersistableBundle extras = info.getExtras();
                    boolean isNetwork = extras.getInt("BUNDLE_JOB_TASK_NETWORK_FLAG") == 0;
                    long lastJobDoTime = BatchAlarmSetter.getLastJobTime(appContext, isNetwork);
                    StringBuilder sb = new StringBuilder();
                    sb.append("[PPScheduleManager][checkBatchJob] BatchJob network type:").append(isNetwork)
                            .append(", lastJobDoTime:").append(lastJobDoTime);
                    if (lastJobDoTime + 28800000L < currentTime) {
                        isNeedReset = true;
                    }
                }
            }

            if (isNeedReset) {
                // resetBatchJobs sets the stamps to zero first, so scheduleBatchJobs does not take
                // its 8-hour early return; the currentTime argument only matters below API 21.
                resetBatchJobs();
                scheduleBatchJobs(currentTime);
            }
            // The check alarm is armed again on each pass, even when nothing was reset.
            setBatchCheckAlarm();

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * S3からのリスト取得スケジュール
     */
    public boolean registerGetS3ListAlarm() {

        // The alarm time is the last S3 list time plus the configured interval. A time already
        // past, such as a last time of 0, makes the alarm fire at once.
        try {
            int requestCode = -364;
            String action = "get_s3_list_alarm";
            long interval = AppConfigPrefs.getS3ListUpdateInterval(appContext);

            long lastTime = BatchAlarmSetter.getLastS3ListTime(appContext);
            long newAlarmTime = lastTime + interval;
            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(appContext, PPScheduleReceiver.class);
            intent.setAction(action);
            intent.setPackage(appContext.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            StringBuilder sb = new StringBuilder();
            sb.append("[PPScheduleManager][registerGetS3ListAlarmManager] S3定期取得アラーム時間:")
                    .append(DateFormatter.format(newAlarmTime, "yyyy/MM/dd HH:mm:ss.SSS"));
            am.set(AlarmManager.RTC_WAKEUP, newAlarmTime, pendingIntent);
            return true;
        } catch (Exception e) {
            e.getLocalizedMessage();
            return false;
        }
    }

    /**
     * バッチ処理の再登録
     */
    private synchronized void resetBatchJobs() {

        // API21以上
        if (Build.VERSION.SDK_INT >= 21) {
            // Zero stamps let scheduleBatchJobs pass its 8-hour check and make checkBatchJobs
            // treat the jobs as stale.
            cancelJob(3586);
            cancelJob(3585);
            BatchAlarmSetter.setLastJobTime(appContext, 0, false);
            BatchAlarmSetter.setLastJobTime(appContext, 0, true);
        }
    }

    /**
     * バッチJobIDのキャンセル
     *
     * @param jobId キャンセルするジョブID
     */
    private void cancelJob(int jobId) {
        try {
            JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                return;
            }
            jobScheduler.cancel(jobId);

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * 繰り返しのジョブスケジューラーの設定
     */
    private int schedulePeriodicJob(int jobId, long interval, boolean isNetworkRequired, PersistableBundle extras) {
        // Returns JobScheduler.schedule's result, 1 on success, or 0 when the scheduler service is
        // absent or anything throws. The period is 900000 ms, with a 300000 ms flex window on
        // Android N and later.
        int result = 0;
        try {
            JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                return 0;
            }
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(appContext, "jp.evvetro.android.schedule.PPJobService"));

            builder.setPersisted(true);

            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                builder.setPeriodic(900000L, 300000L);
            } else {
                builder.setPeriodic(900000L);
            }

            if (isNetworkRequired) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            } else {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            }

            if (null != extras) {
                builder.setExtras(extras);
            }

            result = jobScheduler.schedule(builder.build());

        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return result;
    }

    /**
     * 単発のジョブスケジューラーの設定
     */
    private int scheduleOneOffJob(int jobId, long delay, boolean isNetworkRequired, PersistableBundle extras) {
        // Persisted one-off job that waits at least delay ms and needs any network; returns the
        // schedule result, or 0 on a missing service or an exception.
        int result = 0;
        try {
            JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                return 0;
            }
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(appContext, "jp.evvetro.android.schedule.PPJobService"));

            builder.setPersisted(true);
            builder.setMinimumLatency(delay);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            if (null != extras) {
                builder.setExtras(extras);
            }
            result = jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return result;

    }

    /**
     * ログタイプに合わせてリクエストコードを取得
     *
     * @param logType ログタイプ
     * @return リクエストコード
     */
    private int getRequestCodeFromLogType(String logType) {
        // Separate request codes give each log type its own PendingIntent, so alarms for different
        // types do not replace each other.
        if (logType == null) {
            return -359;
        } else if ("IMP".equals(logType)) {
            return -354;
        } else {
            return -349;
        }
    }

    /**
     * 送信ログ送信のスヶジュール予約
     *
     * @param logType     ログタイプ
     * @param nextTime    ログ送信時間
     * @param requestCode リクエストコード
     */
    private void scheduleSendLogJobLowLevel(String logType, long nextTime, int requestCode) {
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(appContext, PPScheduleReceiver.class);
        intent.setAction("send_log_alarm");
        intent.setPackage(appContext.getPackageName());
        // Intent.filterEquals ignores extras but compares type, so setting the type keeps one
        // pending alarm per log type.
        intent.setType(logType);
        intent.putExtra("intent_key_send_log_type", logType);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        am.set(AlarmManager.RTC_WAKEUP, nextTime, pendingIntent);
    }


    /**
     * バッチ処理アラームの再設定
     *
     * @param nextDueTime 次のアラームの時間
     */
    private void setBatchResetAlarm(long nextDueTime) {

        StringBuilder sb = new StringBuilder(
                "[PPScheduleManager][resetBatchAlarmManagerIntent] time:");
        sb.append(DateFormatter.format(new Date(nextDueTime),
                "yyyy/MM/dd HH:mm:ss"));

        try {
            // The same request code and action on every call, so a new time replaces the pending
            // alarm.
            int requestCode = -334;
            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(appContext, PPScheduleReceiver.class);
            intent.setAction("jp.pp.android.schedulemanager.update.time");
            intent.setPackage(appContext.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            am.set(AlarmManager.RTC_WAKEUP, nextDueTime, pendingIntent);

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * バッチ処理の確認アラーム設定 API21以上のみ
     */
    private void setBatchCheckAlarm() {
        // Fixed request code -324 makes each call replace the previous check alarm, set 3600000 ms
        // (one hour) ahead. Unlike the other alarm setters, this one does not catch exceptions, so
        // they reach the caller.
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(appContext, PPScheduleReceiver.class);
        intent.setAction("jp.pp.android.schedulemanager.batch.job.check");
        intent.setPackage(appContext.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, -324, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        long checkTime = new Date().getTime() + 3600000L;
        am.set(AlarmManager.RTC_WAKEUP, checkTime, pendingIntent);
    }
}
