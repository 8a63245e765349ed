package jp.evvetro.android.notification;

import java.util.List;

import jp.evvetro.android.obfuscated.frequency.AppFrequencyConfig;
import jp.evvetro.android.obfuscated.poi.PoiConfig;
import jp.evvetro.android.obfuscated.segment.SegmentGroup;

/**
 * One notice of a notice list (notice_list.json.gz), with its targeting conditions and its own
 * frequency rule. The list's first entry carries only the list's shared rule.
 */
public class NotificationData {
    public enum NotificationType {
        NOTIFICATION_BAR,
        APPDATA_ONLY
    }

    private NotificationType type;
    private String noticeId;
    private String title;
    private String message;
    private String url;
    private String publishStart;
    private String publishEnd;
    private String distributionNoticeData;
    private String groupId;
    private AppFrequencyConfig frequencyConfig;
    private List<SegmentGroup> segmentGroups;
    private PoiConfig poiConfig;
    private boolean silent;
    private boolean primary;
    private boolean sdkCall;

    public NotificationType getType() { return type; }
    public void setType(NotificationType type) { this.type = type; }

    public String getNoticeId() { return noticeId; }
    public String getNotificationId() { return noticeId; }
    public String getId() { return noticeId; }
    public void setNoticeId(String noticeId) { this.noticeId = noticeId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getMessage() { return message; }
    public String getBody() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getStartDate() { return publishStart; }
    public void setPublishStart(String publishStart) { this.publishStart = publishStart; }

    public String getEndDate() { return publishEnd; }
    public void setPublishEnd(String publishEnd) { this.publishEnd = publishEnd; }

    /** The app data of the notice (distribution_notice_data). */
    public String getExtraData() { return distributionNoticeData; }
    public void setDistributionNoticeData(String data) { this.distributionNoticeData = data; }

    public String getMemberGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }

    public AppFrequencyConfig getFrequency() { return frequencyConfig; }
    public void setFrequencyConfig(AppFrequencyConfig frequencyConfig) { this.frequencyConfig = frequencyConfig; }

    public List<SegmentGroup> getUserConditions() { return segmentGroups; }
    public void setSegmentGroups(List<SegmentGroup> segmentGroups) { this.segmentGroups = segmentGroups; }

    public PoiConfig getLocationCondition() { return poiConfig; }
    public void setPoiConfig(PoiConfig poiConfig) { this.poiConfig = poiConfig; }

    /** A silent notice is logged as such. No list field sets it, so notices are not silent. */
    public boolean isSilent() { return silent; }

    /** A primary notice gets the primary impression log. No list field sets it. */
    public boolean isPrimary() { return primary; }

    /** Whether the notice was asked for through the SDK's start listener rather than a tag call. */
    public boolean isSdkCall() { return sdkCall; }
    public void setSdkCall(boolean sdkCall) { this.sdkCall = sdkCall; }
}
