package jp.evvetro.android;

import java.util.List;

/**
 * PPビーコンです。
 */
public class PPPPBeacon extends PPiBeacon {
    private final String hardwareId;
    private final int battery;

    public PPPPBeacon(String beaconID, String name, String hardwareId, int battery) {
        this(beaconID, name, hardwareId, battery, null);
    }

    public PPPPBeacon(String beaconID, String name, String hardwareId, int battery, List<PPiBeaconTag> tags) {
        super(beaconID, name, tags);
        this.hardwareId = hardwareId;
        this.battery = battery;
    }

    public String getHardwareId() { return hardwareId; }

    /** @return 電池残量（パケットの値）の文字列 */
    public String getBatteryStr() { return String.valueOf(battery); }
}
