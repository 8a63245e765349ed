package jp.evvetro.android.obfuscated.frequency;

import java.util.Date;
import java.util.HashMap;

/**
 * A frequency rule (app_frequency_config or a notice's notice_frequency_config). Counts of 0 and
 * an NG time of "00:00" to "00:00" mean no limit.
 */
public class AppFrequencyConfig {
    private int pushLimit;
    private int pushIntervalTime;
    private int userPushIntervalTime;
    private int maxNoticeCount;
    private int repushUntilOpened;
    private String ngStartTime;
    private String ngEndTime;
    private HashMap<String, String> resetFrequencyDate;
    private Date date;

    public void setPushLimit(int pushLimit) { this.pushLimit = pushLimit; }
    public void setPushIntervalTime(int pushIntervalTime) { this.pushIntervalTime = pushIntervalTime; }
    public void setUserPushIntervalTime(int userPushIntervalTime) { this.userPushIntervalTime = userPushIntervalTime; }
    public void setMaxNoticeCount(int maxNoticeCount) { this.maxNoticeCount = maxNoticeCount; }
    public void setRepushUntilOpened(int repushUntilOpened) { this.repushUntilOpened = repushUntilOpened; }
    public void setNgStartTime(String ngStartTime) { this.ngStartTime = ngStartTime; }
    public void setNgEndTime(String ngEndTime) { this.ngEndTime = ngEndTime; }
    public void setResetFrequencyDate(HashMap<String, String> resetFrequencyDate) { this.resetFrequencyDate = resetFrequencyDate; }
    void setDate(Date date) { this.date = date; }

    /** Notices per day (push_limit). */
    public int getDailyLimit() { return pushLimit; }
    /** Minutes between two notices (push_interval_time). */
    public int getIntervalMinutes() { return pushIntervalTime; }
    /** Times one notice may be shown (max_notice_count). */
    public int getPerNotificationLimit() { return maxNoticeCount; }
    /** Minutes between two showings of one notice (user_push_interval_time). */
    public int getPerNotificationIntervalMinutes() { return userPushIntervalTime; }
    /** Openings after which a notice is not shown again (repush_until_opened). */
    public int getOpenedCountLimit() { return repushUntilOpened; }
    public String getNgStartTime() { return ngStartTime; }
    public String getNgEndTime() { return ngEndTime; }
    /** Dates ("yyyy-MM-dd HH:mm:ss") from which the counts start again. */
    public HashMap<String, String> getResetFrequencyDate() { return resetFrequencyDate; }
    /** When the rule was stored (FrequencyConfigStore); null for a rule read from a list. */
    public Date getDate() { return date; }
}
