/*
 * Job service that does the work of the periodic batch jobs 3585 and 3586 and the one-off send-log
 * jobs 3588 and 3589 that ScheduleManager registers. onStartJob hands the work to
 * HandlerThreadManager as a runnable and returns true. The runnable calls jobFinished in finally,
 * so each started job is closed whether it succeeds or throws. A batch run does network or offline
 * preparation, stamps the last run time that ScheduleManager's eight-hour checks read, and passes
 * task names to BatchTaskManager.
 */
package jp.evvetro.android.schedule;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.evvetro.android.obfuscated.bluetooth.BluetoothHelper;
import jp.evvetro.android.obfuscated.bluetooth.BeaconScanCallback;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.area.AreaManager;
import jp.evvetro.android.obfuscated.request.AppAuthRequest;
import jp.evvetro.android.obfuscated.manager.S3Manager;
import jp.evvetro.android.obfuscated.util.ConnectivityChecker;
import jp.evvetro.android.obfuscated.util.DeviceUtil;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.prefs.BatchAlarmSetter;
import jp.evvetro.android.obfuscated.prefs.AdjustmentLogQuery;
import jp.evvetro.android.obfuscated.statistics.RequestSender;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.tasks.AppConfigManager;
import jp.evvetro.android.tasks.BatchTaskManager;
import jp.evvetro.android.tasks.HandlerThreadManager;

public class PPJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public boolean onStartJob(final JobParameters params) {

        // When the app is disabled the job ends at once; returning false tells the system no work
        // remains.
        if (!AppStateUtil.isEnabled(this.getApplicationContext())) {
            return false;
        }

        Runnable task = new Runnable() {
            public void run() {
                try {
                    int jobId = params.getJobId();
                    StringBuilder sb = new StringBuilder();
                    sb.append("[PPJobService] onStartJob jobId:").append(jobId).append(", isNetwork:").append(ConnectivityChecker.isConnected(PPJobService.this.getApplicationContext()));

                    if (3585 == jobId || 3586 == jobId) {
                        // Flag 0 marks the network job as ScheduleManager stores it; a missing
                        // extra also reads 0, so that job is treated as the network one.
                        boolean isNetwork = params.getExtras().getInt("BUNDLE_JOB_TASK_NETWORK_FLAG") == 0;
                        runBatchTasks(isNetwork);

                    } else if (3588 == jobId || 3589 == jobId) {
                        String sendLogType = params.getExtras().getString("intent_key_send_log_type");
                        sendLogByType(sendLogType);

                        // Drops the saved record of this one-off job after sending, so
                        // cancelPendingSendLogJobs no longer targets it.
                        AdjustmentLogQuery.removeJob(PPJobService.this.getApplicationContext(), jobId);
                    }
                } catch (Exception e) {
                    Log.e("PPJobService", "job failed: " + params.getJobId(), e);
                } finally {
                    // Passing false means no retry even after a failure; the periodic batch jobs
                    // still recur on their own period.
                    jobFinished(params, false);
                }
            }
        };

        // Returning true below tells the system the job is still running until the runnable calls
        // jobFinished.
        HandlerThreadManager.getInstance(this.getApplicationContext()).runOnMainThread(task);

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // If the system stops a job early, returning false means it is not rescheduled.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * バッチタスク実行
     *
     * @param isNetwork ネットワークを必要とするジョブか
     */
    private synchronized void runBatchTasks(boolean isNetwork) {
        // Task names gathered here are sent together at the end, after the run time for this job
        // kind has been stamped.
        List<String> includeTasks = new ArrayList<String>();
        if (isNetwork) {
            // ネットワーク必要
            includeTasks.add("prepare.user.authentication.task");
            includeTasks.add("prepare.send.feedback.task");
            // appAuthKeyを取得して保存
            IdentityManager.getInstance(getApplicationContext()).appAuthKey = PrefsStore.getString(getApplicationContext(), "pp_common_data", "app_auth_key");
            AppAuthRequest request = new AppAuthRequest(getApplicationContext());
            request.storeToken();
            S3Manager s3Manager = S3Manager.getInstance(getApplicationContext());
            s3Manager.syncAll();
        } else {
            includeTasks.add("prepare.three.hour.batch.task");
            // ネットワーク必要ない
            if (!AppStateUtil.isStopped(getApplicationContext())) {
                // Error log cleanup is skipped while the app is stopped.
                ErrorLogger.cleanUp(getApplicationContext());
            }

            AppConfigManager appConfigManager = AppConfigManager.getInstance(getApplicationContext());
            // The count is reset before the limit check, so a reset made here can lift the limit
            // within the same run.
            appConfigManager.resetDetectCountIfNeeded();
            if (appConfigManager.isBeaconLimitReached()) {
                if (AppStateUtil.isActive(getApplicationContext())) {
                    // At the limit an active app clears all areas; otherwise an active app with
                    // beacons started restarts scanning when a context exists and
                    // DeviceUtil.getOsVersionCode() is at least 500.
                    AreaManager.getInstance().clearAll(getApplicationContext());
                }
            } else {
                if (AppStateUtil.isActive(getApplicationContext()) && AppStateUtil.isBeaconStarted(getApplicationContext())) {
                    new BluetoothHelper();
                    Context applicationContext = getApplicationContext();
                    if (applicationContext != null && DeviceUtil.getOsVersionCode() >= 500) {
                        BeaconScanCallback.getInstance().startScan(applicationContext);
                    }
                }
            }
        }
        // Stamps now for this job kind; ScheduleManager.checkBatchJobs compares this stamp with an
        // 8-hour window to decide whether to register the jobs again.
        BatchAlarmSetter.setLastJobTime(getApplicationContext(), new Date().getTime(), isNetwork);
        BatchTaskManager.getInstance(getApplicationContext()).sendTasks(includeTasks);
    }

    /**
     * ログを送信する
     *
     * @param sendLogType 送信ログタイプ
     */
    private synchronized void sendLogByType(String sendLogType) {
        // Nothing is sent while the app is stopped; the job still ends through jobFinished in the
        // caller's finally.
        if (AppStateUtil.isStopped(getApplicationContext())) {
            return;
        }
        RequestSender requestSender = RequestSender.getInstance(getApplicationContext());
        requestSender.sendRequest(sendLogType);
    }
}
