package jp.evvetro.android.obfuscated.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide helper for geoarea.ppdb: the geo areas of the geoarea list with their points and tags.
 */
public final class GeoAreaDatabaseHelper extends BaseDatabaseHelper {
    private static GeoAreaDatabaseHelper instance;

    private GeoAreaDatabaseHelper(Context context) {
        super(context, "/ppsdk2/db/geoarea.ppdb", null, 1);
    }

    /**
     * Returns null if the directory cannot be created; later calls retry.
     */
    public static synchronized GeoAreaDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            if (ensureDirectory(context, "/ppsdk2/db/geoarea.ppdb")) {
                instance = new GeoAreaDatabaseHelper(context);
            }
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE geo_area_data ( " + primaryKeyColumn() + "_geo_area_id INTEGER NOT NULL, _geo_area_name TEXT, _geo_area_south_west_lat REAL, _geo_area_south_west_lon REAL, _geo_area_north_east_lat REAL, _geo_area_north_east_lon REAL, _geo_area_shape_type INTEGER, _geo_area_type INTEGER, " + syncColumns() + " ); ");
        db.execSQL("CREATE TABLE geo_area_location_data ( " + primaryKeyColumn() + "_geo_area_id INTEGER NOT NULL, _geo_area_location_num INTEGER, _geo_area_latitude REAL, _geo_area_longitude REAL, _geo_area_radius INTEGER, " + syncColumns() + " ); ");
        db.execSQL("CREATE TABLE geo_area_tag_data ( " + primaryKeyColumn() + "_geo_area_id INTEGER NOT NULL, _geo_area_tag_id TEXT, _geo_area_tag_name TEXT, " + syncColumns() + " ); ");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
