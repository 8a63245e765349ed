package jp.evvetro.android.obfuscated.session;

/**
 * A beacon of an open session, by its id (uuid_major_minor or product number).
 */
public class SessionBeacon {
    private String beaconId;

    public final String getBeaconId() {
        return beaconId;
    }

    public final void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }
}
