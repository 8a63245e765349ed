package jp.evvetro.android.obfuscated.model;

import java.util.List;

/**
 * An iBeacon of the beacon list, known by uuid, major and minor.
 */
public class BeaconData extends BaseRecord {
    public String beaconUuid;
    public int major;
    public int minor;
    public String beaconName;
    public double latitude;
    public double longitude;
    public String beaconProperty;
    public List<BeaconTag> tags;
}
