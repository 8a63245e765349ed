package jp.evvetro.android.obfuscated.model;

import java.util.ArrayList;

/**
 * A Wi-Fi access point of the wifi list, with its tags.
 */
public class GeoAreaRecord {
    public String id;
    public String wifiUuid;
    public String bssid;
    public String name;
    public String latitude;
    public String longitude;
    public String visibility;
    public ArrayList<WifiTag> wifiTags;
}
