package jp.evvetro.android;

import java.util.List;

/**
 * iBeacon（UUID・major・minor）です。IDは UUID_major_minor です。
 */
public class PPAppleiBeacon extends PPiBeacon {
    private final String uuid;
    private final int major;
    private final int minor;

    public PPAppleiBeacon(String uuid, int major, int minor, String name, List<PPiBeaconTag> tags) {
        super(uuid + "_" + major + "_" + minor, name, tags);
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public String getUuid() { return uuid; }
    public int getMajor() { return major; }
    public int getMinor() { return minor; }
}
