package jp.evvetro.android;

import java.io.Serializable;

/**
 * Wi-Fiに付いたタグです（Android 8.0以降では届きません）。
 */
@Deprecated
public class PPWifiTag implements Serializable {
    private PPWifiTagVisit parentWifiTagVisit;

    public PPWifiTagVisit getParentWifiTagVisit() { return parentWifiTagVisit; }
    public void setParentWifiTagVisit(PPWifiTagVisit parent) { this.parentWifiTagVisit = parent; }
}
