/*
 * Runs a set of named background tasks and keeps two periodic batch jobs registered with the
 * platform JobScheduler. Task names come from configuration flags plus two fixed names. task_map
 * turns each name into a task object, which is executed with its last recorded run time, the
 * current time and a configured interval. Executed runs are stored as "yyyy-MM-dd HH:mm:ss"
 * strings under the "do_task_time" preference group, and later runs read them back as the last run
 * time. Job 2432 (network) and job 2433 (no network) are scheduled by resetAllTasks, cancelled by
 * cancelBatchJobs, and registered again by rescheduleStaleJobs when their history says they have
 * not run for over eight hours.
 */
package jp.evvetro.android.obfuscated.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.evvetro.android.constants.ConfigKeys;
import jp.evvetro.android.logger.PPLoggerCfgManager;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.loghistory.LogHistoryStore;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.database3.PreferenceStore;

public final class JobTaskScheduler {

    /**
     * Maps each task name to the class that createTask instantiates by reflection; a name missing
     * here makes createTask return null, so that task is skipped silently. The map is filled by an
     * instance initializer of an anonymous HashMap subclass, which is why it carries a
     * serialVersionUID.
     */
    private static HashMap<String, Class<? extends BaseTask>> task_map = new HashMap<String, Class<? extends BaseTask>>() {
        private static final long serialVersionUID = 3997965925582785314L;
        {
            put("vl_user", AdIdTask.class);
            put("vl_area", LocationTask.class);
            put("delete_cache_log", CacheLogTask.class);
            put("send_log_task", AreaLogTask.class);
        }
    };

    /**
     * Builds a persisted periodic job for the PPLoggerJobService component, named by class string,
     * and returns JobScheduler.schedule's result (1 on success, 0 on failure). It also returns 0
     * when the scheduler service is absent or anything throws. Scheduling an id that is already
     * pending replaces that job.
     */
    private static int scheduleJob(Context context, int jobId, long intervalTime, boolean networkFlag, PersistableBundle extras) {
        int result = 0;
        try {

            JobScheduler jobScheduler = (JobScheduler) context
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                return 0;
            }
            JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, "jp.evvetro.android.logger.PPLoggerJobService"));
            // Persisted so the job survives a reboot; linear backoff starting at 30000 ms applies
            // when a run asks to be retried.
            builder.setPersisted(true);
            builder.setBackoffCriteria(
                    30000L, JobInfo.BACKOFF_POLICY_LINEAR);
            // On Android N and later the 900000 ms (15 minute) period gets a 300000 ms (5 minute)
            // flex window, so a run may fall anywhere in the last 5 minutes of each period; older
            // versions take only the period.
            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                builder.setPeriodic(900000L, 300000L);
            } else {
                builder.setPeriodic(900000L);
            }
            // NETWORK_TYPE_ANY holds the job until some network is connected, and
            // NETWORK_TYPE_NONE lets it run with or without one.
            if (networkFlag) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            } else {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            }
            if (null != extras) {
                builder.setExtras(extras);
            }

            result = jobScheduler.schedule(builder.build());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Runs every enabled task once and returns the earliest next run time they report, in epoch
     * milliseconds, or -1 when no task reports one.
     */
    public synchronized static long getNextDueTime(Context context) {
        List<String> tasks = new ArrayList<>(collectEnabledTasks(context));

        try {
            // The shuffle varies which tasks come first, which matters because at most two
            // executed tasks per call get their run time recorded.
            Collections.shuffle(tasks);
        } catch (Exception e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
        }

        // The stored run times are read once as a snapshot, so times written during the loop below
        // are not seen by later iterations.
        HashMap<String, String> m = PreferenceStore.getAll(context,
                "do_task_time");

        final String FMT = "yyyy-MM-dd HH:mm:ss";
        // Second precision, so the sub-second part of a run time is lost when it is stored and
        // parsed back.
        SimpleDateFormat sdf = new SimpleDateFormat(FMT, Locale.ENGLISH);

        long nextTime = -1, taskTime;
        int doCnt = 0, interval;
        String taskName;
        BaseTask task;

        PPLoggerCfgManager cfg = PPLoggerCfgManager.getManager(context);

        for (String tn : tasks) {
            taskName = tn;

            // Each task gets its own current time, taken just before it runs.
            Calendar calendar = Calendar
                    .getInstance(Locale.ENGLISH);
            Date currentTime = calendar.getTime();

            String checkTime = sdf.format(currentTime.getTime());

            final String INTERVAL_SUFFIX = "_interval";
            interval = cfg.getCfgInterval(taskName
                    + INTERVAL_SUFFIX);

            // A missing or unparsable stored time leaves lastTime null, and the task receives null
            // as its last run time.
            String time = m.get(taskName);
            Date lastTime = null;
            try {
                if (time != null) {
                    lastTime = sdf.parse(time);
                }
            } catch (Exception e) {
            }
            // Unmapped names give null and are skipped, so they neither run nor affect the
            // returned time.
            task = createTask(context, taskName);

            if (task != null) {
                task.execute(context, lastTime, currentTime, interval);

                // 実行時刻を記録するのは1回につき2件まで
                if (doCnt < 2
                        && task.isExecuted()) {
                    doCnt++;
                    // The time stored is the one taken before the task ran. Executed tasks beyond
                    // the second are not recorded, so on the next call they see their older last
                    // run time again.
                    PreferenceStore
                            .put(context,
                                    "do_task_time", taskName,
                                    checkTime);
                }

                // Keeps the smallest next time, with -1 meaning none found yet. Example: tasks
                // reporting 10:00 and 09:30 yield 09:30 in either order, and a task with a null
                // next time is ignored.
                Date next = task.getNextTime();
                if (next == null) {
                    continue;
                }
                taskTime = next.getTime();
                if (-1 != nextTime && taskTime >= nextTime) {
                    continue;
                }
                nextTime = taskTime;
            }
        }
        return nextTime;
    }

    /**
     * Returns a new instance of the class mapped to tag, or null when the tag is unmapped or
     * instantiation fails; failures are written to ErrorLogger. newInstance needs an accessible
     * no-argument constructor.
     */
    private static BaseTask createTask(Context context, String tag) {
        if (!task_map.containsKey(tag)) {
            return null;
        }
        BaseTask instance = null;
        try {
            Class<? extends BaseTask> cls = task_map.get(tag);
            instance = cls.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            String err = ExceptionFormatter.format(e);
            ErrorLogger.log(context, err);
        } catch (Exception e) {
            String err = ExceptionFormatter.format(e);
            ErrorLogger.log(context, err);
        }
        return instance;
    }

    private static void cancelJob(Context context, int jobId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(jobId);
        }
    }

    /**
     * Runs one task with its stored last run time and the given time, then records that time if
     * the task reports it executed; unmapped names are ignored. The class lock is reentrant, so
     * calls from the synchronized rescheduleTasks and resetAllTasks do not block.
     */
    private synchronized static void recordTaskRun(Context context,
                                                   String pptask, Date time, int interval) {
        BaseTask task = createTask(context, pptask);
        if (task == null) {
            return;
        }

        final String FMT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(FMT, Locale.ENGLISH);

        HashMap<String, String> m = PreferenceStore.getAll(context,
                "do_task_time");
        String date = m.get(pptask);
        Date lastTime = null;
        try {
            if (date != null) {
                lastTime = sdf.parse(date);
            }
        } catch (Exception e) {
        } finally {
            // Placed in finally, so the task still runs if reading the stored time fails; in that
            // case lastTime stays null.
            task.execute(context, lastTime, time, interval);

            // The recorded time is the time passed in, not the time the task finished.
            if (task.isExecuted()) {
                PreferenceStore
                        .put(context,
                                "do_task_time", pptask,
                                sdf.format(time.getTime()));
            }
        }
    }

    /**
     * Runs tasks at once without scheduling any job: only send_log_task when networkFlag is set,
     * otherwise the enabled configured tasks plus delete_cache_log. Does nothing when the
     * scheduler service is absent.
     */
    public synchronized static void rescheduleTasks(Context context, boolean networkFlag) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }
        PreferenceStore.getAll(context,
                "do_task_time");
        Set<String> tasks;
        if (networkFlag) {
            tasks = collectSendLogTask(context);
        } else {
            tasks = collectNonNetworkTasks(context);
        }
        int interval;
        PPLoggerCfgManager cfg = PPLoggerCfgManager.getManager(context);
        for (String pptask : tasks) {
            Calendar calendar = Calendar
                    .getInstance(Locale.ENGLISH);
            Date time = calendar.getTime();
            interval = cfg.getCfgInterval(pptask + "_interval");
            recordTaskRun(context, pptask, time, interval);
        }
    }

    /**
     * Runs every enabled task now, configured ones plus the two fixed names, and then schedules
     * both batch jobs, replacing any pending 2432 or 2433.
     */
    public synchronized static void resetAllTasks(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }
        PreferenceStore.getAll(context,
                "do_task_time");
        Set<String> tasks = collectEnabledTasks(context);
        int interval;
        PPLoggerCfgManager cfg = PPLoggerCfgManager.getManager(context);
        for (String pptask : tasks) {
            Calendar calendar = Calendar
                    .getInstance(Locale.ENGLISH);
            Date time = calendar.getTime();
            interval = cfg.getCfgInterval(pptask + "_interval");
            recordTaskRun(context, pptask, time, interval);
        }
        scheduleBatchJob(context, true);
        scheduleBatchJob(context, false);
    }

    /**
     * Schedules job 2432 for the network kind or 2433 for the other, with extras BUNDLE_JOB_KIND 1
     * and the network flag. rescheduleStaleJobs reads this flag back to pick the history key. The
     * scheduling result is ignored.
     */
    private static void scheduleBatchJob(Context context, boolean networkFlag) {
        int jobId;
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("BUNDLE_JOB_KIND", 1);
        extras.putBoolean("BUNDLE_JOB_TASK_NETWORK_FLAG", networkFlag);
        if (networkFlag) {
            jobId = 2432;
        } else {
            jobId = 2433;
        }
        scheduleJob(context, jobId, 900000L, networkFlag, extras);
    }


    /**
     * Cancels both batch jobs; the task run times kept in preferences are left as they are.
     */
    public static void cancelBatchJobs(Context context) {
        cancelJob(context, 2432);
        cancelJob(context, 2433);
    }

    /**
     * Re-registers a pending batch job whose last recorded run is more than 28800000 ms (8 hours)
     * old. Example: last run 08:00, now 17:00, 9 hours, so the job is cancelled and scheduled
     * again. A stored 0 also counts as stale. Only pending jobs are checked, so a job that is not
     * pending is not recreated here, and any exception ends the pass silently.
     */
    public static void rescheduleStaleJobs(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }
        try {
            List<JobInfo> jobList = jobScheduler.getAllPendingJobs();
            LogHistoryStore historyStore = new LogHistoryStore(context);
            for (JobInfo info : jobList) {
                int sdk = Build.VERSION.SDK_INT;
                PersistableBundle extras = info.getExtras();
                int jobId = info.getId();
                if (2432 == jobId || 2433 == jobId) {
                    // The flag comes from the job's own extras; a job without it reads false and
                    // uses the non-network history key.
                    boolean networkFlag = extras.getBoolean("BUNDLE_JOB_TASK_NETWORK_FLAG");
                    String msecKey = "do_task_not_network_job";
                    if (networkFlag) {
                        msecKey = "do_task_network_job";
                    }
                    long doJobMillis = historyStore.getLongValue(msecKey);
                    long currentMillis = new Date().getTime();
                    if (doJobMillis + 28800000L < currentMillis) {
                        // The id is derived again from the flag, so the job that is cancelled and
                        // rescheduled always matches the kind read from the extras.
                        if (networkFlag) {
                            jobId = 2432;
                        } else {
                            jobId = 2433;
                        }
                        cancelJob(context, jobId);
                        scheduleBatchJob(context, networkFlag);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the task set from the configured task keys whose system flag is on, plus
     * delete_cache_log and send_log_task. The set drops duplicates, so a configured key equal to a
     * fixed name appears once.
     */
    private static Set<String> collectEnabledTasks(Context context) {

        PPLoggerCfgManager cfg = PPLoggerCfgManager.getManager(context);
        Set<String> tasks = new HashSet<>();

        for (String msg : ConfigKeys.TASK_KEYS) {
            if (cfg.getSysValue(msg)) {
                try {
                    tasks.add(msg);
                } catch (Exception e) {
                    ErrorLogger.log(context, ExceptionFormatter.format(e));
                }
            }
        }
        try {
            tasks.add("delete_cache_log");
        } catch (Exception e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
        }

        try {
            tasks.add("send_log_task");
        } catch (Exception e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
        }
        return tasks;
    }

    /**
     * The task set for the network path: send_log_task alone.
     */
    private static Set<String> collectSendLogTask(Context context) {

        Set<String> tasks = new HashSet<>();
        try {
            tasks.add("send_log_task");
        } catch (Exception e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
        }
        return tasks;
    }

    /**
     * Same as collectEnabledTasks without send_log_task; this is the task set for the no-network
     * path.
     */
    private static Set<String> collectNonNetworkTasks(Context context) {

        PPLoggerCfgManager cfg = PPLoggerCfgManager.getManager(context);
        Set<String> tasks = new HashSet<>();

        for (String msg : ConfigKeys.TASK_KEYS) {
            if (cfg.getSysValue(msg)) {
                try {
                    tasks.add(msg);
                } catch (Exception e) {
                    ErrorLogger.log(context, ExceptionFormatter.format(e));
                }
            }
        }
        try {
            tasks.add("delete_cache_log");
        } catch (Exception e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
        }

        return tasks;
    }
}
