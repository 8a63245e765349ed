package jp.evvetro.android.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs listener callbacks on the main thread, where apps expect them.
 */
public final class MainThreadExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public final void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
