package jp.evvetro.android.obfuscated.core;

/**
 * The per-feature stop switches of app_config that ServiceStateSetter applies.
 */
public enum ConfigEventType {
    BEACON_STOP,
    GEOAREA_STOP,
    WIFI_STOP,
    TIME_NOTIFICATION_STOP,
    ERROR_LOG_STOP
}
