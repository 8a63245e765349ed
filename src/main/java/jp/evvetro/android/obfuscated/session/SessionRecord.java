package jp.evvetro.android.obfuscated.session;

/**
 * One line of a session file: a beacon's session (its key and last update), or a tag's session
 * (the tag, the session and the comma-joined ids of the beacons it was seen through).
 */
public final class SessionRecord extends SessionBeacon {
    private String sessionKey;
    private String lastUpdateTime;
    private String tagId;
    private String beaconIds;
    private String sessionId;
    private String sessionStartTime;

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getBeaconIds() {
        return beaconIds;
    }

    public void setBeaconIds(String beaconIds) {
        this.beaconIds = beaconIds;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(String sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }
}
