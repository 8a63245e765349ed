/*
 * Stores and reads tag rows for geographic areas in the geo_area_tag_data table. loadTagsByAreaId
 * runs a SELECT filtered by area id through RetryableDbOperation and maps each row into a
 * GeoAreaTag. insertTags passes a fixed seven-column insert to insertBatch without retry, and
 * deleteAllTags calls deleteRow with no where clause inside a retried operation.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.GeoAreaTag;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

public final class GeoAreaTagTable extends BaseTable {

    public GeoAreaTagTable(SQLiteDatabase db) {
        super(db, "geo_area_tag_data");
    }

    private final List<GeoAreaTag> queryTagsByAreaId(int areaId) throws Exception {
        // sqlEscapeString quotes the id as text, so areaId 12 gives _geo_area_id = '12'.
        StringBuilder query = new StringBuilder(selectAllSql())
                .append(" WHERE ").append("_geo_area_id").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(areaId)))
                .append(";");
        // Declared before the try so the finally block can close the cursor on every path.
        Cursor cursor = null;
        List<GeoAreaTag> result = new ArrayList<>();
        try {
            cursor = rawQuery(query.toString());
            // With no matching row, moveToFirst is false and the empty list is returned.
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                if (count == 0) {
                    return null;
                }
                // Builds one GeoAreaTag per row for getCount rows, reading each column by name and
                // then moving to the next row.
                for (int i = 0; i < count; i++) {
                    GeoAreaTag tag = new GeoAreaTag();
                    tag.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    tag.areaId = cursor.getInt(cursor.getColumnIndex("_geo_area_id"));
                    tag.tagId = cursor.getString(cursor.getColumnIndex("_geo_area_tag_id"));
                    tag.tagName = cursor.getString(cursor.getColumnIndex("_geo_area_tag_name"));
                    tag.created = cursor.getString(cursor.getColumnIndex("_created"));
                    tag.modified = cursor.getString(cursor.getColumnIndex("_modified"));
                    tag.ngFlag = cursor.getInt(cursor.getColumnIndex("_ng_flag"));
                    tag.updateClass = cursor.getString(cursor.getColumnIndex("_update_class"));
                    result.add(tag);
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

    public final List<GeoAreaTag> loadTagsByAreaId(final Context context, final int areaId) {
        // The Object from runWithRetry is cast to a tag list with no check.
        return (List<GeoAreaTag>) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                return queryTagsByAreaId(areaId);
            }
        }.runWithRetry();
    }

    /**
     * Each inner list must hold four strings in the order of the column list: area id, tag id,
     * tag name, ng flag; insertBatch appends created, update class and modified. This runs once,
     * outside RetryableDbOperation.
     */
    public final void insertTags(List<List<String>> values) {
        // The seven column names and seven placeholders must stay equal in number and in the order
        // the caller's values use.
        StringBuilder insert = new StringBuilder(insertSql())
                .append(" (").append("_geo_area_id").append(",").append("_geo_area_tag_id")
                .append(",").append("_geo_area_tag_name").append(",").append("_ng_flag")
                .append(",").append("_created").append(",").append("_update_class")
                .append(",").append("_modified").append(") VALUES(?,?,?,?,?,?,?);");
        insertBatch(insert.toString(), values, getClass().getCanonicalName());
    }

    public final boolean deleteAllTags(final Context context) {
        // No where clause or arguments are passed to deleteRow.
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                deleteRow(null, null);
                return true;
            }
        }.runWithRetry();
        // Only Boolean.TRUE from runWithRetry gives true; a null result gives false.
        return result != null && result.booleanValue();
    }
}
