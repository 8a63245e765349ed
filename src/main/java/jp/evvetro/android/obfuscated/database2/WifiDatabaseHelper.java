/*
 * Lazily creates one process-wide helper for the version-1 wifi database, defining wifi_data for
 * rows with ids, _bssid, name, latitude, longitude and visibility, and wifi_tag_data for tags
 * linked back to them through _wifi_id.
 */
package jp.evvetro.android.obfuscated.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class WifiDatabaseHelper extends BaseDatabaseHelper {
    private static WifiDatabaseHelper instance;

    private WifiDatabaseHelper(Context context) {
        super(context, "/ppsdk2/db/wifi.ppdb", null, 1);
    }

    public static synchronized WifiDatabaseHelper getInstance(Context context) {
        synchronized (WifiDatabaseHelper.class) {
            if (instance == null) {
                if (ensureDirectory(context, "/ppsdk2/db/wifi.ppdb")) {
                    instance = new WifiDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // _latitude and _longitude are REAL NOT NULL, so every row must carry coordinates; the id
        // and _bssid columns compare ignoring ASCII case.
        db.execSQL("" + "CREATE TABLE" + " " + "wifi_data" + " ( " + primaryKeyColumn() + "_wifi_id TEXT NOT NULL COLLATE nocase, _wifi_uuid TEXT NOT NULL COLLATE nocase, _bssid TEXT NOT NULL COLLATE nocase, _wifi_name TEXT NOT NULL, _latitude REAL NOT NULL, _longitude REAL NOT NULL, _visibility TEXT NOT NULL, " + syncColumns() + " ); ");
        db.execSQL("" + "CREATE TABLE" + " " + "wifi_tag_data" + " ( " + primaryKeyColumn() + "_wifi_id TEXT NOT NULL COLLATE nocase, _wifi_tag_id TEXT NOT NULL, _wifi_tag_name TEXT, " + syncColumns() + " ); ");
        // TAG_INDEX on _wifi_id lets the tag rows for one wifi entry be found without a full scan,
        // and it inherits that column's nocase collation so case-insensitive lookups can use it.
        db.execSQL("" + "CREATE INDEX" + " " + "TAG_INDEX" + " " + "ON" + " " + "wifi_tag_data" + " (" + "_wifi_id" + ");");
    }

    /**
     * No upgrade steps exist, as the helper is still at version 1.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
