package jp.evvetro.android.obfuscated.datasource;

/**
 * A read of a logger data source flag, checked by DataSourceValidator.
 */
public final class DataSourceQuery {
}
