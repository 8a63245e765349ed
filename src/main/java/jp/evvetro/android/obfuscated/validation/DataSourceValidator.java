package jp.evvetro.android.obfuscated.validation;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * 指定されたデータソースをロガーが扱えるかを判定します.
 */
public final class DataSourceValidator
{
	/** The data sources the app config can switch on and off. */
	private static final List<String> SOURCES = Arrays.asList("vl_user", "vl_area", "vl_error");

	/**
	 * @param access the read (DataSourceQuery) or change (DataSourceSetting) asked for
	 * @return true when the key names a data source
	 */
	public static boolean isSupported(Context context, Object access, String key)
	{
		return context != null && access != null && SOURCES.contains(key);
	}
}
