/*
 * Reads and writes geographic areas in the geo_area_data table. The private query methods build
 * SQL, walk the cursor and turn each row into a GeoArea through fromCursor. The public methods
 * that take a Context wrap those queries in a RetryableDbOperation and cast whatever runWithRetry
 * returns. insertAll writes a batch of areas with a fixed column list, clearAll deletes rows, and
 * isEnabled and getFlaggedCount report state read from the database.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

public final class GeoAreaDao extends BaseTable
{
    public GeoAreaDao(final SQLiteDatabase sqLiteDatabase) {
        super(sqLiteDatabase, "geo_area_data");
    }
    
    // Rectangular areas (shape type 2) whose bounds contain the location
    private final List<GeoArea> queryByLocation(final Location location) {
        final StringBuilder sb = new StringBuilder(this.selectAllSql());
        // All four comparisons are strict, so a point on an edge is excluded. With a south-west
        // corner of (35.0, 139.0) and a north-east corner of (36.0, 140.0), the point (35.5,
        // 139.5) matches, but (35.0, 139.5) does not, because 35.0 < 35.0 is false. Coordinates
        // are written into the SQL as Java's decimal text.
        sb.append(" WHERE ").append("_geo_area_shape_type").append(" = 2 AND ").append("_geo_area_south_west_lat").append(" < ").append(location.getLatitude()).append(" AND ").append("_geo_area_south_west_lon").append(" < ").append(location.getLongitude()).append(" AND ").append("_geo_area_north_east_lat").append(" > ").append(location.getLatitude()).append(" AND ").append("_geo_area_north_east_lon").append(" > ").append(location.getLongitude()).append(";");
        final List<GeoArea> list = new ArrayList<GeoArea>();
        Cursor cursor = null;
        try {
            cursor = this.rawQuery(sb.toString());
            if (cursor.moveToFirst()) {
                final int count = cursor.getCount();
                if (count == 0) {
                    return null;
                }
                for (int i = 0; i < count; ++i) {
                    list.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            // When no area contains the point, moveToFirst is false and an empty list comes back.
            return list;
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Finds the row with this _geo_area_id, or returns null when there is none. The number is
     * quoted through sqlEscapeString, so 7 becomes '7' in the WHERE clause.
     */
    private final GeoArea queryById(final int n) {
        final StringBuilder sb = new StringBuilder(this.selectAllSql());
        sb.append(" WHERE ").append("_geo_area_id").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(n))).append(";");
        Cursor cursor = null;
        try {
            cursor = this.rawQuery(sb.toString());
            if (!cursor.moveToFirst()) {
                return null;
            }
            if (cursor.getCount() != 0) {
                return fromCursor(cursor);
            }
            return null;
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Maps the current cursor row onto a new GeoArea without moving the cursor; callers advance it
     * themselves.
     */
    private static GeoArea fromCursor(final Cursor cursor) {
        final GeoArea geoArea = new GeoArea();
        geoArea.id = cursor.getInt(cursor.getColumnIndex("_id"));
        geoArea.geoAreaId = cursor.getInt(cursor.getColumnIndex("_geo_area_id"));
        geoArea.geoAreaName = cursor.getString(cursor.getColumnIndex("_geo_area_name"));
        geoArea.southWestLat = cursor.getDouble(cursor.getColumnIndex("_geo_area_south_west_lat"));
        geoArea.southWestLon = cursor.getDouble(cursor.getColumnIndex("_geo_area_south_west_lon"));
        geoArea.northEastLat = cursor.getDouble(cursor.getColumnIndex("_geo_area_north_east_lat"));
        geoArea.northEastLon = cursor.getDouble(cursor.getColumnIndex("_geo_area_north_east_lon"));
        geoArea.shapeType = cursor.getInt(cursor.getColumnIndex("_geo_area_shape_type"));
        geoArea.areaType = cursor.getInt(cursor.getColumnIndex("_geo_area_type"));
        // Shape and extra data are not read from any column here, so they are always null on areas
        // loaded through this class.
        geoArea.shapeData = null;
        geoArea.extraData = null;
        geoArea.created = cursor.getString(cursor.getColumnIndex("_created"));
        geoArea.modified = cursor.getString(cursor.getColumnIndex("_modified"));
        geoArea.ngFlag = cursor.getInt(cursor.getColumnIndex("_ng_flag"));
        geoArea.updateClass = cursor.getString(cursor.getColumnIndex("_update_class"));
        return geoArea;
    }
    
    /**
     * Runs the query from tableExistsSql and reads column 0 of its first row as text. The result
     * is true only when that text is "1".
     */
    private final boolean queryEnabled() {
        Cursor cursor = null;
        String value;
        try {
            cursor = this.rawQuery(this.tableExistsSql());
            // When the query returns no row, the value falls back to "1", so isEnabled reports
            // true.
            value = (cursor.moveToFirst() && cursor.getCount() > 0) ? cursor.getString(0) : "1";
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value.equals("1");
    }
    
    /**
     * Counts rows whose _ng_flag is 1 by selecting them and taking the cursor's row count; none
     * gives 0.
     */
    private final int countFlagged() {
        final StringBuilder sb = new StringBuilder(this.selectAllSql());
        sb.append(" WHERE ").append("_ng_flag").append(" = 1;");
        Cursor cursor = null;
        try {
            cursor = this.rawQuery(sb.toString());
            return cursor.moveToFirst() ? cursor.getCount() : 0;
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * The cast passes on whatever runWithRetry returns, so a null from it reaches the caller
     * unchanged.
     */
    public final List<GeoArea> getByLocation(final Context context, final Location location) {
        return (List<GeoArea>) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                try {
                    return GeoAreaDao.this.queryByLocation(location);
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
        }.runWithRetry();
    }
    
    /**
     * Same wrapping as getByLocation; a null from queryById or from runWithRetry reaches the
     * caller.
     */
    public final GeoArea getById(final Context context, final int n) {
        return (GeoArea) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                try {
                    return GeoAreaDao.this.queryById(n);
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
        }.runWithRetry();
    }
    
    /**
     * Builds one INSERT with twelve placeholders and collects one value list per area, in column
     * order, with numbers turned into text by String.valueOf. The SQL and all rows go to
     * insertBatch in a single call, tagged with this class's canonical name.
     */
    public final void insertAll(final List<GeoArea> geoAreas) {
        final StringBuilder sb = new StringBuilder(this.insertSql());
        sb.append(" (").append("_geo_area_id").append(",").append("_geo_area_name").append(",").append("_geo_area_south_west_lat").append(",").append("_geo_area_south_west_lon").append(",").append("_geo_area_north_east_lat").append(",").append("_geo_area_north_east_lon").append(",").append("_geo_area_shape_type").append(",").append("_geo_area_type").append(",").append("_ng_flag").append(",").append("_created").append(",").append("_update_class").append(",").append("_modified").append(") VALUES(?,?,?,?,?,?,?,?,?,?,?,?);");
        final List<List<String>> rows = new ArrayList<List<String>>();
        for (final GeoArea geoArea : geoAreas) {
            final List<String> values = new ArrayList<String>();
            values.add(String.valueOf(geoArea.geoAreaId));
            values.add(geoArea.geoAreaName);
            values.add(String.valueOf(geoArea.southWestLat));
            values.add(String.valueOf(geoArea.southWestLon));
            values.add(String.valueOf(geoArea.northEastLat));
            values.add(String.valueOf(geoArea.northEastLon));
            values.add(String.valueOf(geoArea.shapeType));
            values.add(String.valueOf(geoArea.areaType));
            // This value lines up with _ng_flag in the column list, which makes each inserted area
            // one that countFlagged counts.
            values.add("1");
            rows.add(values);
        }
        this.insertBatch(sb.toString(), rows, this.getClass().getCanonicalName());
    }
    
    /**
     * Passes a null selection and null arguments to deleteRow inside the retry wrapper. It reports
     * true when execute finished and false when runWithRetry gives null.
     */
    public final boolean clearAll(final Context context) {
        final Boolean b = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                try {
                    GeoAreaDao.this.deleteRow((String) null, (String[]) null);
                }
                catch (Exception ex) {
                    throw ex;
                }
                return true;
            }
        }.runWithRetry();
        // A null result from the retry wrapper reads as false.
        return b != null && b;
    }
    
    /**
     * Wraps queryEnabled in the retry wrapper; if no Boolean comes back, the answer is false.
     */
    public final boolean isEnabled(final Context context) {
        final Boolean b = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                try {
                    return GeoAreaDao.this.queryEnabled();
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
        }.runWithRetry();
        return b != null && b;
    }
    
    /**
     * Wraps countFlagged in the retry wrapper and unboxes its Integer result.
     */
    public final int getFlaggedCount(final Context context) {
        final Integer count = (Integer) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                try {
                    return GeoAreaDao.this.countFlagged();
                }
                catch (Exception ex) {
                    throw ex;
                }
            }
        }.runWithRetry();
        // A failed count (null) reads as none.
        return count != null ? count : 0;
    }
}
