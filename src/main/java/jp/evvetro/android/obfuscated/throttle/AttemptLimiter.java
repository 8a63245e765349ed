package jp.evvetro.android.obfuscated.throttle;

import java.util.HashMap;

/**
 * Lets one beacon-auth request per beacon key through per minute, so a beacon that keeps
 * advertising does not flood ppbeaconauth.
 */
public final class AttemptLimiter {
    private static final long INTERVAL_MILLIS = 60000L;
    private static final HashMap<String, Long> lastAttempts = new HashMap<>();

    private AttemptLimiter() {
    }

    /**
     * @param record whether an allowed attempt is recorded (and so blocks the next minute)
     */
    public static synchronized boolean shouldAttempt(String key, long now, boolean record) {
        Long last = lastAttempts.get(key);
        if (last != null && now >= last && now - last < INTERVAL_MILLIS) {
            return false;
        }
        if (record) {
            lastAttempts.put(key, now);
        }
        return true;
    }
}
