package jp.evvetro.android.obfuscated.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Looks up and removes the sessions of session_data by area (the session's type key).
 */
public final class SessionQuery {
    private final SQLiteDatabase database;

    public SessionQuery(SQLiteDatabase database) {
        this.database = database;
    }

    /** The key of the area the session belongs to, or null when there is no such session. */
    public final String getAreaName(String sessionId) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT _type_key FROM session_data WHERE _session_id = ?", new String[]{sessionId});
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void deleteSessionsForArea(String areaId) {
        database.delete("session_data", "_type_key = ?", new String[]{areaId});
    }

    public final void deleteAll() {
        database.delete("session_data", null, null);
    }
}
