package jp.evvetro.android.tasks;

import android.content.Context;

import java.io.Serializable;

/**
 * A batch task that TaskScheduler stores in jobs.obj and TaskExecutor runs. Subclasses override
 * one name of each pair (execute or run, getTaskName or getTaskKey, getDelay, getInterval or
 * getIntervalMillis or getRepeatInterval); the other name answers the same.
 */
public abstract class BaseTask implements Serializable {

    private static final long serialVersionUID = 1L;

    public BaseTask() {
    }

    public int execute(Context context) {
        return run(context);
    }

    public int run(Context context) {
        return 0;
    }

    public String getTaskName() {
        return getTaskKey();
    }

    public String getTaskKey() {
        return getTaskName();
    }

    /** Milliseconds before the first run. */
    public long getDelay(Context context) {
        return 0L;
    }

    public long getIntervalDelay() {
        return getDelay(null);
    }

    /** Milliseconds between runs. */
    public long getInterval(Context context) {
        return getIntervalMillis();
    }

    public long getIntervalMillis() {
        return getRepeatInterval();
    }

    public long getRepeatInterval() {
        return 0L;
    }
}
