/*
 * Schedules three periodic batch jobs through TaskScheduler and runs due jobs through a
 * TaskExecutor: one on a configured send-log interval, one daily and one every three hours.
 * Parallel static arrays describe the jobs by index, and registerBatchJobs adds the interval for
 * each index. registerBatchJobs compares each key's stored last run time with the given date and
 * schedules the task when it is due. resetBatchTimes cancels the prepare jobs and zeroes those
 * times, so the next registration treats them as due. The singleton registers the jobs once when
 * it is first built; sendTasks and sendPending then fetch due jobs from the scheduler and execute
 * them.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.BatchAlarmSetter;
import jp.evvetro.android.obfuscated.util.WakeLockUtil;

public final class BatchTaskManager {
    /**
     * Shared instance; after clearInstance the next getInstance builds a new one, which registers
     * the jobs again.
     */
    private static BatchTaskManager instance;
    /**
     * Scheduler job names that resetBatchTimes cancels; each maps to the batch key at the same
     * position in batchKeys.
     */
    private static final String[] prepareTasks = {"prepare.send.feedback.task", "prepare.user.authentication.task", "prepare.three.hour.batch.task"};
    /**
     * Keys under which BatchAlarmSetter stores last run times; index i pairs with taskClasses[i],
     * removeExistingJob[i] and intervals[i] in registerBatchJobs.
     */
    private static final String[] batchKeys = {"batch.feedback", "batch.date", "batch.three.hour"};
    /**
     * When true for index i, the existing job with that task's name is cancelled before it is
     * scheduled again.
     */
    private static final boolean[] removeExistingJob = {false, false, false};
    private static final Class[] taskClasses = {SendFeedbackTask.class, DateBatchTask.class, ThreeHourBatchTask.class};
    /**
     * initLock guards registration from the constructor, while instanceLock guards creation of the
     * singleton.
     */
    private static Object initLock = new Object();
    private static Object instanceLock = new Object();
    private Context context;
    private final TaskExecutor executor;

    private BatchTaskManager(Context context) {
        this.context = context;
        this.executor = new TaskExecutor();
        synchronized (BatchTaskManager.initLock) {
            // Registration runs once per instance, at construction, with the current time;
            // registerBatchJobs also takes the class lock inside initLock.
            registerBatchJobs(this.context, new Date());
        }
    }

    public static BatchTaskManager getInstance(Context context) {
        BatchTaskManager batchTaskManager;
        synchronized (BatchTaskManager.instanceLock) {
            if (BatchTaskManager.instance == null) {
                BatchTaskManager.instance = new BatchTaskManager(context);
            } else {
                // Later calls keep the existing instance and only swap its context, so
                // registration does not run again until clearInstance.
                BatchTaskManager.instance.context = context;
            }
            batchTaskManager = BatchTaskManager.instance;
        }
        return batchTaskManager;
    }

    public static void clearInstance() {
        BatchTaskManager.instance = null;
    }

    /**
     * Static synchronized, so it shares the class lock with resetBatchTimes; a null context or
     * date makes it a no-op.
     */
    public static synchronized void registerBatchJobs(Context context, Date date) {
        if (context != null && date != null) {
            HashMap<String, Long> batchLastRunTimes;
            try {
                batchLastRunTimes = BatchAlarmSetter.getBatchLastRunTimes(context);
            } catch (Exception e) {
                // If the stored times can't be read, the empty map leaves every key without a last
                // run, so every processed key becomes due.
                batchLastRunTimes = new HashMap<>();
                ErrorLogger.logError(context, ExceptionFormatter.format(e));
            }
            boolean restore = TaskScheduler.getInstance(context).restore();
            // Milliseconds per index: the configured send-log interval, one day (86400000) and
            // three hours (10800000).
            long[] intervals = {AppConfigPrefs.getSendLogInterval(context), 86400000L, 10800000L};
            for (int i = 0; i < batchKeys.length; i++) {
                String batchKey = batchKeys[i];
                // While batches are restricted, only the three-hour key is processed.
                if (!AppStateUtil.isBatchRestricted(context) || batchKey.equals("batch.three.hour")) {
                    Long lastRunTime = batchLastRunTimes.get(batchKey);
                    long interval = intervals[i];
                    boolean due;
                    // Not due while the last run lies between now and interval plus one day ago
                    if (lastRunTime != null && 0 != lastRunTime.longValue() && date.getTime() >= lastRunTime.longValue()
                            && lastRunTime.longValue() + interval + 86400000L >= date.getTime()) {
                        due = false;
                    } else {
                        // With the three-hour interval the window is 27 hours: a last run 10 hours
                        // ago is not due, while one 30 hours ago, in the future, missing or 0 is
                        // due and has its time reset to now.
                        BatchAlarmSetter.setBatchLastRunTime(context, batchKey, new Date().getTime());
                        due = true;
                    }
                    // When restore returns false, a key that was not due is forced due, so every
                    // processed task is scheduled and its last run time moved to now.
                    if (!restore && !due) {
                        BatchAlarmSetter.setBatchLastRunTime(context, batchKey, new Date().getTime());
                        due = true;
                    }
                    if (due) {
                        PowerManager.WakeLock wakeLock = null;
                        String taskName = null;
                        try {
                            // Reflection calls the no-argument constructor of taskClasses[i]; a
                            // failure lands in a catch block and skips only this index.
                            BaseTask task = (BaseTask) taskClasses[i].newInstance();
                            if (removeExistingJob[i]) {
                                TaskScheduler.getInstance(context).cancelJob(task.getTaskName());
                            }
                            taskName = task.getTaskName();
                            // The wake lock is held while the task is scheduled and released in
                            // finally; if instantiation fails first, taskName and wakeLock are
                            // still null when passed to release.
                            wakeLock = WakeLockUtil.acquire(context, taskName);
                            new StringBuilder("[PPBatchTaskManager][registerBatchJob] jobKey: ")
                                    .append(taskName).append(", IntervalDelay: ").append(task.getIntervalDelay())
                                    .append(", Interval: ").append(task.getInterval(context));
                            // The schedule uses the task's own delay and interval; intervals[i]
                            // only decides whether the key is due.
                            TaskScheduler.getInstance(context).scheduleWithDelay(task, task.getIntervalDelay(),
                                    task.getInterval(context));
                        } catch (IllegalAccessException e2) {
                            ErrorLogger.logError(context, ExceptionFormatter.format(e2));
                        } catch (InstantiationException e3) {
                            ErrorLogger.logError(context, ExceptionFormatter.format(e3));
                        } catch (Exception e4) {
                            ErrorLogger.logError(context, ExceptionFormatter.format(e4));
                        } finally {
                            WakeLockUtil.release(taskName, wakeLock);
                        }
                    }
                }
            }
        }
    }

    public static synchronized void resetBatchTimes(Context context) {
        // Takes the class lock again inside the synchronized method, which Java allows because
        // monitors are reentrant.
        synchronized (BatchTaskManager.class) {
            if (context == null) {
                return;
            }
            for (String taskName : prepareTasks) {
                // While batches are restricted, the three-hour job is left alone, the reverse of
                // registerBatchJobs, which then handles only that job.
                if (!AppStateUtil.isBatchRestricted(context) || !taskName.equals("prepare.three.hour.batch.task")) {
                    TaskScheduler.getInstance(context).cancelJob(taskName);
                    String batchKey = null;
                    // c stays 65535 unless taskName's hashCode matches one of the fixed values and
                    // equals confirms the exact name; any other name leaves batchKey null and
                    // nothing is reset.
                    char c = 65535;
                    int hashCode = taskName.hashCode();
                    if (hashCode != -1728207969) {
                        if (hashCode != -1056347473) {
                            if (hashCode == 1478355980 && taskName.equals("prepare.three.hour.batch.task")) {
                                c = 2;
                            }
                        } else if (taskName.equals("prepare.send.feedback.task")) {
                            c = 0;
                        }
                    } else if (taskName.equals("prepare.user.authentication.task")) {
                        c = 1;
                    }
                    if (c == 0) {
                        batchKey = "batch.feedback";
                    } else if (c == 1) {
                        batchKey = "batch.date";
                    } else if (c == 2) {
                        batchKey = "batch.three.hour";
                    }
                    if (batchKey != null) {
                        // A last run time of 0 fails the not-due test in registerBatchJobs, so the
                        // next registration schedules this key again.
                        BatchAlarmSetter.setBatchLastRunTime(context, batchKey, 0L);
                    }
                }
            }
        }
    }

    /**
     * Returns true whenever the scheduler returns a list, even an empty one, and false only when
     * it returns null.
     */
    public final synchronized boolean sendTasks(List<String> taskKeys) {
        boolean executed;
        List<BaseTask> executeJobList = TaskScheduler.getInstance(this.context).getExecuteJob(taskKeys, new Date());
        executed = false;
        if (executeJobList != null) {
            this.executor.executeAll(this.context, executeJobList);
            executed = true;
        }
        return executed;
    }

    public final synchronized void sendPending() {
        // Before the batch is first initialized, the prepare jobs are cancelled and their last run
        // times zeroed, so they count as due at the next registration.
        if (!AppStateUtil.isBatchInitialized(this.context)) {
            resetBatchTimes(this.context);
        }
        // The scheduler's due jobs are copied into a new list before the executor gets them.
        ArrayList<BaseTask> jobs = new ArrayList<>();
        Iterator<BaseTask> it = TaskScheduler.getInstance(this.context).getExecuteJobList(new Date()).iterator();
        while (it.hasNext()) {
            jobs.add(it.next());
        }
        this.executor.executeAll(this.context, jobs);
    }
}
