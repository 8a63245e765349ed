package jp.evvetro.android.obfuscated.location;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Date;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;

/**
 * Process-wide singleton. It keeps the context from the first getInstance call and ignores later
 * ones.
 */
public final class CooperationService {
    private static CooperationService instance;
    private Date lastStartTime;
    private GpsLocationCollector collector;
    private Context context;
    private Handler handler;
    private Looper looper;

    private CooperationService(Context context) {
        this.context = context;
    }

    public static synchronized CooperationService getInstance(Context context) {
        if (instance == null) {
            instance = new CooperationService(context);
        }

        return instance;
    }

    /**
     * Starts a new probe only when none exists or the last one finished, and at most once per 10
     * s.
     */
    public final void start() {
        if (this.context == null) {
            return;
        }
        try {
            if (this.collector == null || this.collector.isFinished()) {
                Date now = new Date();
                if (this.lastStartTime != null) {
                    // For example, a start at 50000 ms blocks further starts until 60000 ms.
                    if (this.lastStartTime.getTime() + 10000L > now.getTime()) {
                        return;
                    }
                }

                this.lastStartTime = now;

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            CooperationService.this.collector = new GpsLocationCollector(CooperationService.this.context);
                            CooperationService.this.collector.startLocation();
                        } catch (Exception e) {
                        }
                    }
                }, 2000L);
            }
        } catch (Exception e) {
            ErrorLogger.log(this.context, ExceptionFormatter.format(e));
        }

    }

    public final void stop() {
        if (this.looper != null) {
            // quitSafely, available from API 18, lets messages already due run first. Older
            // devices drop pending messages.
            if (Build.VERSION.SDK_INT >= 18) {
                this.looper.quitSafely();
            } else {
                this.looper.quit();
            }

            this.looper = null;
        }

        this.handler = null;
    }

    /**
     * Lazily starts a background thread. After stop, the next call starts a fresh one.
     */
    public final Handler getHandler() {
        if (this.handler == null) {
            if (this.looper == null) {
                // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND.
                HandlerThread thread = new HandlerThread("logger_cooperation_service", 10);
                thread.start();
                this.looper = thread.getLooper();
            }

            this.handler = new Handler(this.looper);
        }

        return this.handler;
    }
}
