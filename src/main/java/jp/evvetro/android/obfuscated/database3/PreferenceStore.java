package jp.evvetro.android.obfuscated.database3;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

/**
 * The logger's settings in pp_logger_cfg: text values by (type, key).
 */
public final class PreferenceStore {
    private static final Object LOCK = new Object();

    /** Every key and value of the type; empty when there are none. */
    public static HashMap<String, String> getAll(Context context, String type) {
        HashMap<String, String> values = new HashMap<>();
        synchronized (LOCK) {
            ConfigDatabase database = new ConfigDatabase(context);
            Cursor cursor = null;
            try {
                cursor = database.getReadableDatabase().rawQuery("SELECT key, value FROM pp_logger_cfg WHERE type = ?", new String[]{type});
                while (cursor.moveToNext()) {
                    values.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
            }
        }
        return values;
    }

    public static HashMap<String, String> loadAll(Context context, String type) {
        return getAll(context, type);
    }

    /** Stores the value, replacing the one kept under the same type and key. */
    public static void put(Context context, String type, String key, String value) {
        synchronized (LOCK) {
            ConfigDatabase database = new ConfigDatabase(context);
            try {
                database.getWritableDatabase().execSQL("INSERT OR REPLACE INTO pp_logger_cfg (type, key, value) VALUES (?, ?, ?)", new Object[]{type, key, value});
            } finally {
                database.close();
            }
        }
    }

    public static void save(Context context, String type, String key, String value) {
        put(context, type, key, value);
    }

    /** Whether a value is kept under the key, whatever its type. */
    public static boolean contains(Context context, String key) {
        synchronized (LOCK) {
            ConfigDatabase database = new ConfigDatabase(context);
            Cursor cursor = null;
            try {
                cursor = database.getReadableDatabase().rawQuery("SELECT 1 FROM pp_logger_cfg WHERE key = ?", new String[]{key});
                return cursor.moveToFirst();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
            }
        }
    }
}
