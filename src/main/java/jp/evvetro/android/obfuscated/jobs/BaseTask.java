package jp.evvetro.android.obfuscated.jobs;

import android.content.Context;

import java.util.Date;

/**
 * A logger task (vl_user, vl_area, delete_cache_log, send_log_task). JobTaskScheduler hands it its
 * last run time and interval; it runs when the interval has passed and reports its next due time.
 */
public abstract class BaseTask {
    private boolean executed;
    private Date nextTime;

    public BaseTask() {
    }

    /**
     * @param last the last recorded run, or null when there is none
     * @param interval minutes between runs
     */
    public void execute(Context context, Date last, Date now, int interval) {
        long intervalMillis = interval * 60000L;
        if (last == null || now.before(last) || now.getTime() - last.getTime() >= intervalMillis) {
            executed = run(context);
            nextTime = new Date(now.getTime() + intervalMillis);
        } else {
            executed = false;
            nextTime = new Date(last.getTime() + intervalMillis);
        }
    }

    /** Does the task's work; true when it ran, so that its run time is recorded. */
    protected abstract boolean run(Context context);

    public boolean isExecuted() {
        return executed;
    }

    public Date getNextTime() {
        return nextTime;
    }
}
