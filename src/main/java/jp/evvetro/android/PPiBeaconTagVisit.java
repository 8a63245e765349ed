package jp.evvetro.android;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * タグへの訪問です。同じタグを持つビーコンの訪問をまとめます。
 */
public class PPiBeaconTagVisit implements Serializable {
    private final PPiBeaconTag tag;
    private final PPiBeaconVisit ppiBeaconVisit;
    private final List<PPiBeaconVisit> beaconVisits;
    private final String beaconTagSessionID;
    private final Date startTime;
    private final Date lastUpdateTime;

    public PPiBeaconTagVisit(PPiBeaconTag tag, PPiBeaconVisit ppiBeaconVisit, List<PPiBeaconVisit> beaconVisits,
                             String beaconTagSessionID, Date startTime, Date lastUpdateTime) {
        this.tag = tag;
        this.ppiBeaconVisit = ppiBeaconVisit;
        this.beaconVisits = beaconVisits;
        this.beaconTagSessionID = beaconTagSessionID;
        this.startTime = startTime;
        this.lastUpdateTime = lastUpdateTime;
    }

    public PPiBeaconTag getPPiBeaconTag() { return tag; }
    /** @return このタグ訪問のきっかけとなったビーコン訪問（ない場合はnull） */
    public PPiBeaconVisit getPpiBeaconVisit() { return ppiBeaconVisit; }
    public List<PPiBeaconVisit> getBeaconVisits() { return beaconVisits; }
    public String getBeaconTagSessionID() { return beaconTagSessionID; }
    public Date getStartTime() { return startTime; }
    public Date getLastUpdateTime() { return lastUpdateTime; }

    /** @return 滞在時間（秒） */
    public long getDwellTime() {
        if (startTime == null || lastUpdateTime == null) return 0;
        return (lastUpdateTime.getTime() - startTime.getTime()) / 1000;
    }
}
