package jp.evvetro.android;

import java.io.Serializable;
import java.util.Date;

/**
 * ビーコンへの訪問（到着・滞在・離脱）です。
 */
public class PPiBeaconVisit implements Serializable {
    public enum PPiBeaconVisitStatus {
        PP_IBEACON_VISIT_STATUS_ARRIVE,
        PP_IBEACON_VISIT_STATUS_SIGHTING,
        PP_IBEACON_VISIT_STATUS_DEPART
    }

    private final PPiBeacon beacon;
    private final PPiBeaconVisitStatus status;
    private final String beaconSessionID;
    private final Date startTime;
    private final Date lastUpdateTime;
    private final int rssi;

    public PPiBeaconVisit(PPiBeacon beacon, PPiBeaconVisitStatus status, String beaconSessionID,
                          Date startTime, Date lastUpdateTime, int rssi) {
        this.beacon = beacon;
        this.status = status;
        this.beaconSessionID = beaconSessionID;
        this.startTime = startTime;
        this.lastUpdateTime = lastUpdateTime;
        this.rssi = rssi;
    }

    public PPiBeacon getPPiBeacon() { return beacon; }
    public PPiBeaconVisitStatus getPPiBeaconVisitStatus() { return status; }
    public String getBeaconSessionID() { return beaconSessionID; }
    public Date getStartTime() { return startTime; }
    public Date getLastUpdateTime() { return lastUpdateTime; }
    public int getRssi() { return rssi; }

    /** @return 滞在時間（秒） */
    public long getDwellTime() {
        if (startTime == null || lastUpdateTime == null) return 0;
        return (lastUpdateTime.getTime() - startTime.getTime()) / 1000;
    }
}
