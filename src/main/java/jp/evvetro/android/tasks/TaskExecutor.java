/*
 * Runs a batch of tasks on a shared pool of three threads and returns without waiting for them. An
 * exception from one task is formatted and logged through ErrorLogger and does not stop the
 * others.
 */
package jp.evvetro.android.tasks;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;

public final class TaskExecutor {
    /**
     * At most three tasks run at once; the rest wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    TaskExecutor() {
    }

    public final void executeAll(Context context, List<BaseTask> list) {
        if (this.executor != null) {
            for (BaseTask baseTask : list) {
                this.executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            baseTask.execute(context);
                        } catch (Exception e) {
                            ErrorLogger.logError(context, ExceptionFormatter.format(e));
                        }
                    }
                });
            }
        }
    }
}
