package jp.evvetro.android.obfuscated.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide helper for ppbeacon.ppdb: the PP beacons of the ppbeacon list.
 */
public final class BeaconDatabaseHolder extends BaseDatabaseHelper {
    private static BeaconDatabaseHolder instance;

    private BeaconDatabaseHolder(Context context) {
        super(context, "/ppsdk2/db/ppbeacon.ppdb", null, 1);
    }

    /**
     * Returns null if the directory cannot be created; later calls retry.
     */
    public static synchronized BeaconDatabaseHolder getInstance(Context context) {
        if (instance == null) {
            if (ensureDirectory(context, "/ppsdk2/db/ppbeacon.ppdb")) {
                instance = new BeaconDatabaseHolder(context);
            }
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE pp_beacon_data ( " + primaryKeyColumn() + "_product_no TEXT NOT NULL COLLATE nocase, _name TEXT, _latitude REAL, _longitude REAL, _property TEXT, _beaconkey TEXT, _hashkey TEXT, _beacon_date TEXT, _server_date TEXT, " + syncColumns() + " ); ");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
