package jp.evvetro.android.obfuscated.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.obfuscated.model.GeoAreaRecord;
import jp.evvetro.android.obfuscated.model.WifiTag;

/**
 * Data access for the Wi-Fi areas: wifi_data, with their tags in wifi_tag_data.
 */
public final class GeoAreaQuery extends BaseTable {

    public GeoAreaQuery(SQLiteDatabase database) {
        super(database, "wifi_data");
    }

    /**
     * Counts the areas whose latitude lies in one of the latitude ranges and whose longitude lies
     * in one of the longitude ranges (bounds included).
     */
    public final long countInRanges(ArrayList<Pair<Double, Double>> latitudes, ArrayList<Pair<Double, Double>> longitudes) {
        final List<String> args = new ArrayList<>();
        final String sql = "SELECT COUNT(*) FROM wifi_data WHERE (" + ranges("_latitude", latitudes, args)
                + ") AND (" + ranges("_longitude", longitudes, args) + ")";
        return DatabaseUtils.longForQuery(getDatabase(), sql, args.toArray(new String[0]));
    }

    private static String ranges(String column, List<Pair<Double, Double>> pairs, List<String> args) {
        final StringBuilder builder = new StringBuilder();
        for (Pair<Double, Double> pair : pairs) {
            if (builder.length() > 0) {
                builder.append(" OR ");
            }
            builder.append(column).append(" BETWEEN ? AND ?");
            args.add(String.valueOf(Math.min(pair.first, pair.second)));
            args.add(String.valueOf(Math.max(pair.first, pair.second)));
        }
        return builder.length() == 0 ? "0" : builder.toString();
    }

    public final boolean hasAny() {
        return count() > 0;
    }

    public final long count() {
        return DatabaseUtils.queryNumEntries(getDatabase(), getTableName());
    }

    /** Stores the areas and their tags, each row flagged like the other list tables. */
    public final void insertAreas(List<GeoAreaRecord> records) {
        final List<List<String>> rows = new ArrayList<>();
        final List<List<String>> tagRows = new ArrayList<>();
        for (GeoAreaRecord record : records) {
            final List<String> row = new ArrayList<>();
            row.add(record.id);
            row.add(record.wifiUuid);
            row.add(record.bssid);
            row.add(record.name);
            row.add(record.latitude);
            row.add(record.longitude);
            row.add(record.visibility);
            row.add("1");
            rows.add(row);
            if (record.wifiTags != null) {
                for (WifiTag tag : record.wifiTags) {
                    final List<String> tagRow = new ArrayList<>();
                    tagRow.add(record.id);
                    tagRow.add(tag.tagId);
                    tagRow.add(tag.tagName);
                    tagRow.add("1");
                    tagRows.add(tagRow);
                }
            }
        }
        insertBatch(insertSql() + " (_wifi_id,_wifi_uuid,_bssid,_wifi_name,_latitude,_longitude,_visibility,"
                + "_ng_flag,_created,_update_class,_modified) VALUES(?,?,?,?,?,?,?,?,?,?,?);", rows, getClass().getCanonicalName());
        insertBatch("INSERT INTO wifi_tag_data (_wifi_id,_wifi_tag_id,_wifi_tag_name,"
                + "_ng_flag,_created,_update_class,_modified) VALUES(?,?,?,?,?,?,?);", tagRows, getClass().getCanonicalName());
    }

    /** The areas with these ids, by id. */
    public final HashMap<String, GeoAreaRecord> queryByIds(List<String> ids) {
        return queryBy("_wifi_id", ids, false);
    }

    /** The areas with these BSSIDs, by BSSID. */
    public final HashMap<String, GeoAreaRecord> queryByKeys(List<String> bssids) {
        return queryBy("_bssid", bssids, true);
    }

    private HashMap<String, GeoAreaRecord> queryBy(String column, List<String> values, boolean byBssid) {
        final HashMap<String, GeoAreaRecord> map = new HashMap<>();
        final StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(selectAllSql() + " WHERE " + column + " IN (" + marks + ")", values.toArray(new String[0]));
            while (cursor.moveToNext()) {
                final GeoAreaRecord record = new GeoAreaRecord();
                record.id = cursor.getString(cursor.getColumnIndex("_wifi_id"));
                record.wifiUuid = cursor.getString(cursor.getColumnIndex("_wifi_uuid"));
                record.bssid = cursor.getString(cursor.getColumnIndex("_bssid"));
                record.name = cursor.getString(cursor.getColumnIndex("_wifi_name"));
                record.latitude = cursor.getString(cursor.getColumnIndex("_latitude"));
                record.longitude = cursor.getString(cursor.getColumnIndex("_longitude"));
                record.visibility = cursor.getString(cursor.getColumnIndex("_visibility"));
                record.wifiTags = queryTags(record.id);
                map.put(byBssid ? record.bssid : record.id, record);
            }
            return map;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ArrayList<WifiTag> queryTags(String wifiId) {
        final ArrayList<WifiTag> tags = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT * FROM wifi_tag_data WHERE _wifi_id = ?", new String[]{wifiId});
            while (cursor.moveToNext()) {
                final WifiTag tag = new WifiTag();
                tag.areaId = wifiId;
                tag.tagId = cursor.getString(cursor.getColumnIndex("_wifi_tag_id"));
                tag.tagName = cursor.getString(cursor.getColumnIndex("_wifi_tag_name"));
                tags.add(tag);
            }
            return tags;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void deleteAll() {
        getDatabase().delete("wifi_tag_data", null, null);
        getDatabase().delete(getTableName(), null, null);
    }
}
