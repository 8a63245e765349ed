/*
 * Reads and writes area location rows in the geo_area_location_data table. The three query methods
 * build SELECT text on selectAllSql, run it through rawQuery and map each row with readLocation.
 * The public load methods wrap those queries in anonymous RetryableDbOperation instances and cast
 * the Object that runWithRetry returns back to a list. insertAll hands a fixed column order
 * straight to insertBatch. deleteAll calls deleteRow inside a retried operation and turns the
 * result into a boolean.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.AreaLocation;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

public final class GeoAreaLocationTable extends BaseTable {

    // Half-size of the search box around a point.
    private static final double LATITUDE_OFFSET = 0.135200594618643;
    private static final double LONGITUDE_OFFSET = 0.1644960707323709;

    public GeoAreaLocationTable(SQLiteDatabase db) {
        super(db, "geo_area_location_data");
    }

    /**
     * Keeps rows with a positive radius whose coordinates lie strictly inside the box around the
     * point, so a row exactly on an edge is left out. For latitude 35.0 and longitude 139.0,
     * latitude must lie between 34.86480 and 35.13520, and longitude between 138.83550 and
     * 139.16450.
     */
    private List<AreaLocation> queryNearby(double latitude, double longitude) throws Exception {
        // Each bound is appended as a Java double, so the SQL holds its full Double.toString text
        // with no rounding. The two comparisons on each axis keep a row strictly between the
        // centre minus the offset and the centre plus the offset.
        StringBuilder query = new StringBuilder(selectAllSql())
                .append(" WHERE ").append("_geo_area_radius").append(" > 0")
                .append(" AND ").append("_geo_area_latitude").append(" < ").append(latitude + LATITUDE_OFFSET)
                .append(" AND ").append("_geo_area_longitude").append(" < ").append(longitude + LONGITUDE_OFFSET)
                .append(" AND ").append("_geo_area_latitude").append(" > ").append(latitude - LATITUDE_OFFSET)
                .append(" AND ").append("_geo_area_longitude").append(" > ").append(longitude - LONGITUDE_OFFSET)
                .append(" ;");
        // Declared outside the try so the finally block can close the cursor even when rawQuery or
        // reading a row throws.
        Cursor cursor = null;
        List<AreaLocation> result = new ArrayList<>();
        try {
            cursor = rawQuery(query.toString());
            // When no row matches, moveToFirst is false, so the loop is skipped and the empty list
            // is returned, not null.
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                if (count == 0) {
                    return null;
                }
                // Reads exactly getCount rows, starting from the first one. readLocation only
                // reads the current row, so moveToNext must follow each read.
                for (int i = 0; i < count; i++) {
                    result.add(readLocation(cursor));
                    cursor.moveToNext();
                }
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies the cursor's current row into a new AreaLocation without moving the cursor. Each
     * column is looked up by name, so the column order of the SELECT does not matter.
     */
    private static AreaLocation readLocation(Cursor cursor) {
        AreaLocation location = new AreaLocation();
        location.id = cursor.getInt(cursor.getColumnIndex("_id"));
        location.areaId = cursor.getInt(cursor.getColumnIndex("_geo_area_id"));
        location.locationNum = cursor.getInt(cursor.getColumnIndex("_geo_area_location_num"));
        location.latitude = cursor.getDouble(cursor.getColumnIndex("_geo_area_latitude"));
        location.longitude = cursor.getDouble(cursor.getColumnIndex("_geo_area_longitude"));
        location.radius = cursor.getInt(cursor.getColumnIndex("_geo_area_radius"));
        location.created = cursor.getString(cursor.getColumnIndex("_created"));
        location.modified = cursor.getString(cursor.getColumnIndex("_modified"));
        location.ngFlag = cursor.getInt(cursor.getColumnIndex("_ng_flag"));
        location.updateClass = cursor.getString(cursor.getColumnIndex("_update_class"));
        return location;
    }

    /**
     * Uses the same read loop as queryNearby but filters only on radius, so rows with a zero or
     * negative radius are never returned.
     */
    private List<AreaLocation> queryAreasWithRadius() throws Exception {
        StringBuilder query = new StringBuilder(selectAllSql())
                .append(" WHERE ").append("_geo_area_radius").append(" > 0").append(";");
        Cursor cursor = null;
        List<AreaLocation> result = new ArrayList<>();
        try {
            cursor = rawQuery(query.toString());
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                if (count == 0) {
                    return null;
                }
                for (int i = 0; i < count; i++) {
                    result.add(readLocation(cursor));
                    cursor.moveToNext();
                }
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final List<AreaLocation> loadAll(final Context context) {
        // Each call builds a new anonymous operation, and runWithRetry's Object result is cast to
        // the list type with no check.
        return (List<AreaLocation>) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                return queryAreasWithRadius();
            }
        }.runWithRetry();
    }

    /**
     * latitude and longitude are final so the anonymous operation can pass the same centre to
     * queryNearby on every attempt.
     */
    public final List<AreaLocation> loadNearby(final Context context, final double latitude, final double longitude) {
        return (List<AreaLocation>) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                return queryNearby(latitude, longitude);
            }
        }.runWithRetry();
    }

    public final List<AreaLocation> loadByAreaId(final Context context, final int areaId) {
        return (List<AreaLocation>) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                return queryByAreaId(areaId);
            }
        }.runWithRetry();
    }

    private final List<AreaLocation> queryByAreaId(int areaId) throws Exception {
        // The id is turned into text and then quoted by sqlEscapeString, so areaId 7 gives the
        // condition _geo_area_id = '7'.
        StringBuilder query = new StringBuilder(selectAllSql())
                .append(" WHERE ").append("_geo_area_id").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(areaId)))
                .append(";");
        Cursor cursor = null;
        List<AreaLocation> result = new ArrayList<>();
        try {
            cursor = rawQuery(query.toString());
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                if (count == 0) {
                    return null;
                }
                for (int i = 0; i < count; i++) {
                    result.add(readLocation(cursor));
                    cursor.moveToNext();
                }
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each inner list must hold six strings in the order of the column list: area id, location
     * num, latitude, longitude, radius, ng flag; insertBatch appends created, update class and
     * modified. This runs once, outside RetryableDbOperation.
     */
    public final void insertAll(List<List<String>> values) {
        // Changing a column here means changing both the name list and the placeholder count,
        // which must stay equal, nine now, and must match the order callers fill their lists in.
        StringBuilder insert = new StringBuilder(insertSql())
                .append(" (").append("_geo_area_id").append(",").append("_geo_area_location_num")
                .append(",").append("_geo_area_latitude").append(",").append("_geo_area_longitude")
                .append(",").append("_geo_area_radius").append(",").append("_ng_flag")
                .append(",").append("_created").append(",").append("_update_class")
                .append(",").append("_modified").append(") VALUES(?,?,?,?,?,?,?,?,?);");
        // The SQL, the caller's rows and this class's canonical name are passed to insertBatch
        // together.
        insertBatch(insert.toString(), values, getClass().getCanonicalName());
    }

    public final boolean deleteAll(final Context context) {
        // deleteRow is given no where clause and no arguments.
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                deleteRow(null, null);
                return true;
            }
        }.runWithRetry();
        // Returns true only when runWithRetry hands back Boolean.TRUE; a null result counts as
        // false.
        return result != null && result.booleanValue();
    }
}
