package jp.evvetro.android.obfuscated.model;

/**
 * A tag of a beacon. beaconDataId is uuid_major_minor for an iBeacon ("i") or the product number
 * for a PP beacon ("p").
 */
public class BeaconTag extends BaseRecord {
    public String beaconDataId;
    public String beaconTagId;
    public String beaconTagName;
    public String beaconKind;
}
