package jp.evvetro.android.obfuscated.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide helper for beacon.ppdb: the iBeacons of the beacon list and the tags of all beacons.
 */
public final class BeaconDatabaseHelper extends BaseDatabaseHelper {
    private static BeaconDatabaseHelper instance;

    private BeaconDatabaseHelper(Context context) {
        super(context, "/ppsdk2/db/beacon.ppdb", null, 1);
    }

    /**
     * Returns null if the directory cannot be created; later calls retry.
     */
    public static synchronized BeaconDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            if (ensureDirectory(context, "/ppsdk2/db/beacon.ppdb")) {
                instance = new BeaconDatabaseHelper(context);
            }
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE beacon_data ( " + primaryKeyColumn() + "_beacon_uuid TEXT NOT NULL COLLATE nocase, _major INTEGER NOT NULL, _minor INTEGER NOT NULL, _beacon_name TEXT, _latitude REAL, _longitude REAL, _beacon_property TEXT, " + syncColumns() + " ); ");
        db.execSQL("CREATE TABLE beacon_tag_data ( " + primaryKeyColumn() + "_beacon_data_id TEXT NOT NULL COLLATE nocase, _beacon_tag_id TEXT NOT NULL, _beacon_tag_name TEXT, _beacon_kind TEXT NOT NULL, " + syncColumns() + " ); ");
        db.execSQL("CREATE INDEX BEACON_TAG_INDEX ON beacon_tag_data (_beacon_data_id);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
