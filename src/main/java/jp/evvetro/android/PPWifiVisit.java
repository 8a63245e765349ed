package jp.evvetro.android;

import java.io.Serializable;

/**
 * Wi-Fiへの訪問です（Android 8.0以降では届きません）。
 */
@Deprecated
public class PPWifiVisit implements Serializable {
}
