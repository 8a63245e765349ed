package jp.evvetro.android;

import java.io.Serializable;
import java.util.List;

/**
 * 検知したビーコンです。
 */
public abstract class PPiBeacon implements Serializable {
    private final String beaconID;
    private final String name;
    private final List<PPiBeaconTag> tags;

    protected PPiBeacon(String beaconID, String name, List<PPiBeaconTag> tags) {
        this.beaconID = beaconID;
        this.name = name;
        this.tags = tags;
    }

    /** @return ビーコンID（iBeaconは UUID_major_minor、PPビーコンは製品番号） */
    public String getBeaconID() { return beaconID; }
    public String getName() { return name; }
    public List<PPiBeaconTag> getTags() { return tags; }
}
