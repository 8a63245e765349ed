package jp.evvetro.android.obfuscated.model;

/**
 * A row of session_data: one open session of a beacon, Wi-Fi or area (type and key), or of a tag
 * (tagFlag) with the keys it was seen through.
 */
public class MessageRecord {
    public boolean tagFlag;
    public int type;
    public String typeKey;
    public String sessionId;
    public String startTime;
    public String lastUpdateTime;
    public String relatTypeKeyList;
}
