package jp.evvetro.android.obfuscated.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.evvetro.android.obfuscated.bluetooth.BluetoothHelper;

/**
 * The scan duty cycle of the legacy scanner (below Android 5.0): after a scan interval the scan
 * pauses, after the restart interval it runs again.
 */
public final class ScanScheduler {
    private static ScanScheduler instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ScanScheduler() {
    }

    public static synchronized ScanScheduler getInstance() {
        if (instance == null) {
            instance = new ScanScheduler();
        }
        return instance;
    }

    public void cancel(Context context) {
        handler.removeCallbacksAndMessages(null);
    }

    /** The scan just started: pause it after intervalMillis. */
    public void scheduleAfterStart(final Context context, long intervalMillis) {
        cancel(context);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new BluetoothHelper().restartScanWithInterval(context);
            }
        }, intervalMillis);
    }

    /** The scan just paused: start it again after intervalMillis. */
    public void scheduleAfterStop(final Context context, long intervalMillis) {
        cancel(context);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new BluetoothHelper().refreshScan(context);
            }
        }, intervalMillis);
    }
}
