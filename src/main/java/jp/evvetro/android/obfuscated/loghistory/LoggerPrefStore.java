package jp.evvetro.android.obfuscated.loghistory;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one named preference file of the logger.
 */
public class LoggerPrefStore {

    private final SharedPreferences prefs;

    public LoggerPrefStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public final long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public final void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public final String getString(String key) {
        return prefs.getString(key, null);
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
