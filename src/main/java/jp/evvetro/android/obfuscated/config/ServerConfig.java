package jp.evvetro.android.obfuscated.config;

/**
 * Settings object that DeviceIdentity hands to DataSourceValidator with the ID it checks; it
 * carries no values of its own.
 */
public final class ServerConfig {
}
