/*
 * JobService that, for jobs whose extras carry kind 1, records the run time under a key chosen by
 * the network flag and then asks JobTaskScheduler to reschedule the tasks. The work runs on its
 * own thread, and that thread reports completion through jobFinished.
 */
package jp.evvetro.android.logger;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import java.util.Date;

import jp.evvetro.android.obfuscated.jobs.JobTaskScheduler;
import jp.evvetro.android.obfuscated.loghistory.LogHistoryStore;

/**
 * JobService実装クラスです。
 */
public class PPLoggerJobService extends JobService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Work runs off the main thread, so every path, including exceptions, must reach
        // jobFinished in finally.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                boolean needsRetry = false;
                try {
                    PersistableBundle bundle = params.getExtras();
                    // Other job kinds do no work but are still reported as finished without a
                    // retry.
                    if (1 == bundle.getInt("BUNDLE_JOB_KIND")) {
                        // With no network flag in the extras, the job is treated as the network
                        // variant.
                        boolean isCheckMOVEs = true;
                        if (bundle.containsKey("BUNDLE_JOB_TASK_NETWORK_FLAG")) {
                            isCheckMOVEs = (Boolean) bundle.get("BUNDLE_JOB_TASK_NETWORK_FLAG");
                        }

                        // 最終起動日時の書き込み
                        String logKey = isCheckMOVEs ? "do_task_network_job" : "do_task_not_network_job";
                        LogHistoryStore logHistoryStore = new LogHistoryStore(getApplicationContext());
                        // Stores the run time as epoch milliseconds under the key for this
                        // variant.
                        logHistoryStore.putLongValue(logKey, new Date().getTime());

                        JobTaskScheduler.rescheduleTasks(getApplicationContext(), isCheckMOVEs);
                    }
                } catch (Exception e) {
                    needsRetry = true;
                } finally {
                    // Reports the job done, asking for a retry when an exception occurred.
                    jobFinished(params, needsRetry);
                }
            }
        }).start();

        // true tells the system the job is still running until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        PersistableBundle bundle = params.getExtras();
        int jobKind = bundle.getInt("BUNDLE_JOB_KIND");
        boolean isCheckMOVEs = true;
        if (bundle.containsKey("BUNDLE_JOB_TASK_NETWORK_FLAG")) {
            isCheckMOVEs = (Boolean) bundle.get("BUNDLE_JOB_TASK_NETWORK_FLAG");
        }
        // true asks the system to reschedule the job when it is stopped early.
        return true;
    }
}
