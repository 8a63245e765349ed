package jp.evvetro.android.obfuscated.model;

/**
 * How often a notice was shown and opened for a tag, and when.
 */
public class NotificationEntry extends BaseRecord {
    public String notificationId;
    public int notifiedCount;
    public String tagId;
    public String notifiedTime;
    public String resetTime;
    public int openedCount;
}
