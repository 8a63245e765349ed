package jp.evvetro.android.obfuscated.frequency;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.evvetro.android.obfuscated.model.NotificationEntry;

/**
 * Checks of a notice's own frequency rule.
 */
public final class FrequencyChecker {
    private FrequencyChecker() {
    }

    /** True for no rule, or a rule whose counts are all 0 and whose NG time is unset. */
    public static boolean hasNoLimit(AppFrequencyConfig rule) {
        if (rule == null) {
            return true;
        }
        boolean noNgTime = TextUtils.isEmpty(rule.getNgStartTime()) || TextUtils.isEmpty(rule.getNgEndTime())
                || ("00:00".equals(rule.getNgStartTime()) && "00:00".equals(rule.getNgEndTime()));
        return rule.getDailyLimit() <= 0 && rule.getIntervalMinutes() <= 0 && rule.getPerNotificationLimit() <= 0
                && rule.getPerNotificationIntervalMinutes() <= 0 && rule.getOpenedCountLimit() <= 0 && noNgTime;
    }

    /**
     * Returns the entry to check against the rule: a new one with zero counts when there is none,
     * and the counts set back to zero when a reset date of the rule has passed since the notice
     * was last shown.
     */
    public static NotificationEntry applyFrequency(Context context, NotificationEntry entry, AppFrequencyConfig rule) {
        if (entry == null) {
            entry = new NotificationEntry();
        }
        if (rule == null || rule.getResetFrequencyDate() == null) {
            return entry;
        }
        Date lastNoticed = parse(!TextUtils.isEmpty(entry.notifiedTime) ? entry.notifiedTime : entry.resetTime);
        Date now = new Date();
        for (String value : rule.getResetFrequencyDate().values()) {
            Date resetDate = parse(value);
            if (resetDate != null && !resetDate.after(now) && (lastNoticed == null || lastNoticed.before(resetDate))) {
                entry.notifiedCount = 0;
                entry.openedCount = 0;
                break;
            }
        }
        return entry;
    }

    private static Date parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(value);
            } catch (Exception e) {
                // next pattern
            }
        }
        return null;
    }
}
