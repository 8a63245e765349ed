package jp.evvetro.android.obfuscated.model;

import java.util.List;

/**
 * A PP beacon of the ppbeacon list, known by its product number, with the keys that decrypt its
 * packets.
 */
public class PpBeaconData extends BaseRecord {
    public String productNo;
    public String name;
    public double latitude;
    public double longitude;
    public String property;
    public String beaconKey;
    public String hashKey;
    public String beaconDate;
    public String serverDate;
    public List<BeaconTag> tags;
}
