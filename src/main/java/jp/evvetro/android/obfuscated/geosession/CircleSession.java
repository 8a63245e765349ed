package jp.evvetro.android.obfuscated.geosession;

/**
 * An open session of a circle geo area, as one line of the session file holds it. Times are
 * "yyyy/MM/dd HH:mm:ss.SSS" text.
 */
public class CircleSession {
    private String areaId;
    private String sessionId;
    private String startTime;
    private String lastUpdateTime;

    public final String getAreaId() {
        return areaId;
    }

    public final void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public final String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public final void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
