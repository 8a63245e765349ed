package jp.evvetro.android.logger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.evvetro.android.obfuscated.jobs.JobTaskScheduler;

/**
 * Arms the logger's alarm (PP_LOGGER_ACTION to PPLoggerReceiver, request code -3250, the one that
 * PPLogger.stop cancels).
 */
final class AlarmScheduler {
    private static final long JOB_CHECK_INTERVAL_MILLIS = 60 * 60 * 1000L;

    private AlarmScheduler() {
    }

    /**
     * Sets the next regular alarm: on API 23 and above the hourly job check, below it the next due
     * task, no sooner than 20 s from now.
     */
    static void schedule(Context context) {
        long now = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= 23) {
            set(context, now + JOB_CHECK_INTERVAL_MILLIS, true);
        } else {
            long due = JobTaskScheduler.getNextDueTime(context.getApplicationContext());
            if (-1L != due) {
                set(context, Math.max(due, now + 20 * 1000L), false);
            }
        }
    }

    /**
     * Sets the alarm that re-arms every task at the given time.
     */
    static void schedule(Context context, long triggerAtMillis) {
        set(context, triggerAtMillis, false);
    }

    private static void set(Context context, long triggerAtMillis, boolean jobCheck) {
        Intent intent = new Intent("jp.evvetro.android.logger.action.PP_LOGGER_ACTION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("job_check_alarm", jobCheck);
        PendingIntent alarm = PendingIntent.getBroadcast(context, -3250, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarm);
    }
}
