package jp.evvetro.android.notification;

import java.util.ArrayList;

/**
 * A parsed notice list: the notices (the first entry carries only the shared frequency rule) and
 * whether some of them have conditions that need the user info.
 */
public class NoticeResponse {
    private ArrayList<NotificationData> notices;
    private boolean hasConditionNotices;

    public ArrayList<NotificationData> getNotifications() { return notices; }
    public void setNotices(ArrayList<NotificationData> notices) { this.notices = notices; }

    public boolean requiresUserInfo() { return hasConditionNotices; }
    public void setHasConditionNotices(boolean hasConditionNotices) { this.hasConditionNotices = hasConditionNotices; }
}
