package jp.evvetro.android;

import java.io.Serializable;

/**
 * Wi-Fiタグへの訪問です（Android 8.0以降では届きません）。
 */
@Deprecated
public class PPWifiTagVisit implements Serializable {
    private final PPWifiTag wifiTag;

    public PPWifiTagVisit(PPWifiTag wifiTag) {
        this.wifiTag = wifiTag;
    }

    public PPWifiTag getPPWifiTag() { return wifiTag; }
}
