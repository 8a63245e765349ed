package jp.evvetro.android.obfuscated.model;

/**
 * An error log with the device and SDK state at the time. os, type and action are not stored;
 * hashedQuery is computed on load.
 */
public class ErrorLogRecord extends ErrorLogItem {
    public int duplicateLogCount;
    public String sdkVersion;
    public String random;
    public String os = "android";
    public String appKey;
    public String ppUuid;
    public String packageName;
    public String logCreateTime;
    public String logCreateDate;
    public String type = "error";
    public String sdkVersionCode;
    public String action = "ppm2_error";
    public String locationState;
    public String sdkPushState;
    public String bluetoothState;
    public String wifiState;
    public String networkState;
    public String sdkStarted;
    public String beaconStarted;
    public String geoStarted;
    public String wifiStarted;
    public String totalStorage;
    public String freeStorage;
    public String stackTrace;
    public String errorCode;
    public String errorName;
    public String errorMessage;
    public String hashedQuery;
}
