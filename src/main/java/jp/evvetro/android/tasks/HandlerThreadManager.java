/*
 * Runs work on a set of named background HandlerThreads, one per purpose, each created and started
 * on first use. Each run or post method creates its thread under the class lock if needed, takes
 * its Looper and posts the runnable through a new Handler. Any exception goes to ErrorLogger
 * together with the thread's alive state. The context used for that logging comes from the latest
 * getInstance call that passed a non-null context.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;

public final class HandlerThreadManager {
    private static HandlerThreadManager instance;
    /**
     * Despite the name, a background HandlerThread, not the Android UI thread.
     */
    private static HandlerThread mainThread;

    private static HandlerThread beaconThread;

    private static HandlerThread notificationThread;

    private static HandlerThread geoAreaThread;
    private static HandlerThread wifiThread;
    private static HandlerThread logCreateThread;
    /**
     * Taken from getApplicationContext on each getInstance call with a non-null context; null
     * before that, in which case errors are logged with a null context.
     */
    private static Context appContext;
    private HandlerThreadManager() {
    }

    /**
     * Static synchronized, so it holds HandlerThreadManager.class, the same lock the run methods
     * take, and creating the log thread cannot race with them.
     */
    private static synchronized HandlerThread getLogCreateThread() {
        if (logCreateThread == null) {
            logCreateThread = new HandlerThread("pp_log_create_thread");
            logCreateThread.start();
        }
        new StringBuilder("[PPMainHandlerThreadTask][getLogCreateThreadInstance] isAlive(): ").append(logCreateThread.isAlive()).append(", State: ").append(logCreateThread.getState());
        return logCreateThread;
    }

    /**
     * Returns null for a thread that has not been created yet, for example when its creation
     * itself threw.
     */
    private static String describeThread(String threadName, HandlerThread handlerThread) {
        return handlerThread == null ? null : threadName + " isAlive:" + handlerThread.isAlive() + ", State:" + handlerThread.getState();
    }

    /**
     * Every call shares one instance; each non-null context replaces appContext.
     */
    public static synchronized HandlerThreadManager getInstance(Context context) {
        HandlerThreadManager handlerThreadManager;
        synchronized (HandlerThreadManager.class) {
            if (instance == null) {
                instance = new HandlerThreadManager();
            }
            if (context != null) {
                appContext = context.getApplicationContext();
            }
            handlerThreadManager = instance;
        }
        return handlerThreadManager;
    }

    /**
     * Queues the runnable on ppsdk_main_thread; a null runnable is silently ignored.
     */
    public final void runOnMainThread(Runnable runnable) {
        try {
            synchronized (HandlerThreadManager.class) {
                if (mainThread == null) {
                    mainThread = new HandlerThread("ppsdk_main_thread");
                    mainThread.start();
                }
            }
            new StringBuilder("[PPMainHandlerThreadTask][getMainThreadInstance] isAlive(): ").append(mainThread.isAlive()).append(", State: ").append(mainThread.getState());
            // HandlerThread.getLooper waits until the started thread has prepared its looper and
            // returns null if the thread is no longer alive, a case the check below skips.
            Looper looper = mainThread.getLooper();
            if (!(runnable == null || looper == null)) {
                new Handler(looper).post(runnable);
            }
        } catch (Exception e) {
            ErrorLogger.logError(appContext, ExceptionFormatter.format(e), describeThread("MainHandlerThread", mainThread));
        }
    }

    /**
     * Posts to the log-create thread after a fixed 60000 ms (one minute); returns false for a null
     * runnable, a missing looper, a failed post or an exception.
     */
    public final boolean postLogCreateDelayed(Runnable runnable, int i) {
        try {
            Looper looper = getLogCreateThread().getLooper();
            if (runnable == null || looper == null) {
                return false;
            }
            // Handler.postDelayed returns false when the looper is quitting.
            return new Handler(looper).postDelayed(runnable, 60000);
        } catch (Exception e) {
            ErrorLogger.logError(appContext, ExceptionFormatter.format(e), describeThread("LogCreateHandlerThread", logCreateThread));
            return false;
        }
    }

    public final void runOnBeaconThread(Runnable runnable) {
        try {
            synchronized (HandlerThreadManager.class) {
                if (beaconThread == null) {
                    beaconThread = new HandlerThread("ppsdk_beacon_thread");
                    beaconThread.start();
                }
            }
            // The thread is created at most once; after that every call reuses it and its queue,
            // so runnables run one at a time in posting order.
            Looper looper = beaconThread.getLooper();
            if (!(runnable == null || looper == null)) {
                new Handler(looper).post(runnable);
            }
        } catch (Exception e) {
            ErrorLogger.logError(appContext, ExceptionFormatter.format(e), describeThread("BeaconHandlerThread", beaconThread));
        }
    }

    public final void runOnWifiThread(Runnable runnable) {
        try {
            synchronized (HandlerThreadManager.class) {
                if (wifiThread == null) {
                    wifiThread = new HandlerThread("ppsdk_wifi_thread");
                    wifiThread.start();
                }
            }
            new StringBuilder("[PPMainHandlerThreadTask][getWifiThreadInstance] isAlive(): ").append(wifiThread.isAlive()).append(", State: ").append(wifiThread.getState());
            Looper looper = wifiThread.getLooper();
            if (!(runnable == null || looper == null)) {
                new Handler(looper).post(runnable);
            }
        } catch (Exception e) {
            ErrorLogger.logError(appContext, ExceptionFormatter.format(e), describeThread("WifiHandlerThread", wifiThread));
        }
    }

    public final void runOnNotificationThread(Runnable runnable) {
        try {
            synchronized (HandlerThreadManager.class) {
                if (notificationThread == null) {
                    notificationThread = new HandlerThread("pp_notification");
                    notificationThread.start();
                }
            }
            new StringBuilder("[PPMainHandlerThreadTask][getNotificationThreadInstance] isAlive(): ").append(notificationThread.isAlive()).append(", State: ").append(notificationThread.getState());
            Looper looper = notificationThread.getLooper();
            if (!(runnable == null || looper == null)) {
                new Handler(looper).post(runnable);
            }
        } catch (Exception e) {
            ErrorLogger.logError(appContext, ExceptionFormatter.format(e), describeThread("NotificationHandlerThread", notificationThread));
        }
    }

    /**
     * The geo area thread, once runOnGeoAreaThread has started it; null before.
     */
    public final HandlerThread getGeoAreaThread() {
        return geoAreaThread;
    }

    /**
     * Same create-once-then-post pattern; after the first call, getGeoAreaThread returns the
     * started thread.
     */
    public final void runOnGeoAreaThread(Runnable runnable) {
        try {
            synchronized (HandlerThreadManager.class) {
                if (geoAreaThread == null) {
                    geoAreaThread = new HandlerThread("pp_geo_area_thread");
                    geoAreaThread.start();
                }
            }
            new StringBuilder("[PPMainHandlerThreadTask][getGeoAreaThreadInstance] isAlive(): ").append(geoAreaThread.isAlive()).append(", State: ").append(geoAreaThread.getState());
            Looper looper = geoAreaThread.getLooper();
            if (!(runnable == null || looper == null)) {
                new Handler(looper).post(runnable);
            }
        } catch (Exception e) {
            ErrorLogger.logError(appContext, ExceptionFormatter.format(e), describeThread("GeoAreaHandlerThread", geoAreaThread));
        }
    }

    /**
     * Same as postLogCreateDelayed but without delay; returns true only when the runnable was
     * queued.
     */
    public final boolean postLogCreate(Runnable runnable) {
        try {
            Looper looper = getLogCreateThread().getLooper();
            if (runnable == null || looper == null) {
                return false;
            }
            return new Handler(looper).post(runnable);
        } catch (Exception e) {
            ErrorLogger.logError(appContext, ExceptionFormatter.format(e), describeThread("LogCreateHandlerThread", logCreateThread));
            return false;
        }
    }
}
