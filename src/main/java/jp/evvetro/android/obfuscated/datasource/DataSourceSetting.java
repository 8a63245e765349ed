package jp.evvetro.android.obfuscated.datasource;

/**
 * A change of a logger data source flag, checked by DataSourceValidator.
 */
public final class DataSourceSetting {
}
