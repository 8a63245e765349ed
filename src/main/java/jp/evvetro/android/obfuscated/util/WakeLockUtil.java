package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 処理中に端末がスリープしないよう、部分ウェイクロックを取得・解放します.
 */
public final class WakeLockUtil {

    /** A lock is never held longer than this, should its release be missed. */
    private static final long TIMEOUT_MILLIS = 10 * 60 * 1000L;

    public static PowerManager.WakeLock acquire(Context context, String tag) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (manager == null) {
            return null;
        }
        PowerManager.WakeLock wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ppsdk:" + tag);
        wakeLock.acquire(TIMEOUT_MILLIS);
        return wakeLock;
    }

    public static PowerManager.WakeLock acquire(Context context, Class<?> owner) {
        return acquire(context, owner.getSimpleName());
    }

    /** A null or already released lock is left alone. */
    public static void release(String tag, PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public static void release(Class<?> owner, PowerManager.WakeLock wakeLock) {
        release(owner.getSimpleName(), wakeLock);
    }
}
