/*
 * Stores and reads beacon records in pp_beacon_data through helpers inherited from BaseTable,
 * which supply the SQL prefixes, query execution and row writes. Product numbers are upper-cased
 * with an English locale before they are written or used as an update key, while findByProductNo
 * passes its argument through unchanged. The two lookups build SQL with escaped literals, map only
 * the first matching row through parseBeaconRow, and close their cursor in a finally block. Batch
 * insert, delete-all and the flag check return no row count.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.evvetro.android.obfuscated.model.PpBeaconData;

/**
 * pp_beacon_data テーブルの CRUD。
 */
public final class BeaconDao extends BaseTable {
    /**
     * Table name passed to BaseTable in the constructor; the class itself does not refer to it
     * anywhere else.
     */
    private static final String TABLE_NAME = "pp_beacon_data";

    public BeaconDao(SQLiteDatabase database) {
        super(database, TABLE_NAME);
    }

    /* カーソルの現在行からビーコンデータを生成する */
    private static PpBeaconData parseBeaconRow(Cursor cursor) {
        // Expects the cursor to already sit on a row.
        final PpBeaconData ppBeaconData = new PpBeaconData();
        // Each column is found by name, so the table's column order does not matter, but every one
        // of these columns must be present in the cursor's result set.
        ppBeaconData.productNo = cursor.getString(cursor.getColumnIndex("_product_no"));
        ppBeaconData.name = cursor.getString(cursor.getColumnIndex("_name"));
        ppBeaconData.latitude = cursor.getDouble(cursor.getColumnIndex("_latitude"));
        ppBeaconData.longitude = cursor.getDouble(cursor.getColumnIndex("_longitude"));
        ppBeaconData.property = cursor.getString(cursor.getColumnIndex("_property"));
        ppBeaconData.beaconKey = cursor.getString(cursor.getColumnIndex("_beaconkey"));
        ppBeaconData.hashKey = cursor.getString(cursor.getColumnIndex("_hashkey"));
        ppBeaconData.beaconDate = cursor.getString(cursor.getColumnIndex("_beacon_date"));
        ppBeaconData.serverDate = cursor.getString(cursor.getColumnIndex("_server_date"));
        ppBeaconData.id = cursor.getInt(cursor.getColumnIndex("_id"));
        ppBeaconData.created = cursor.getString(cursor.getColumnIndex("_created"));
        ppBeaconData.modified = cursor.getString(cursor.getColumnIndex("_modified"));
        ppBeaconData.ngFlag = cursor.getInt(cursor.getColumnIndex("_ng_flag"));
        ppBeaconData.updateClass = cursor.getString(cursor.getColumnIndex("_update_class"));
        return ppBeaconData;
    }

    /* _product_no が一致するレコードの日付を更新する */
    public final long updateDates(PpBeaconData data) {
        // Only the two date columns take new values; _product_no is written with the same
        // upper-cased key the WHERE clause matches, so "ab12" becomes "AB12" in both the SET and
        // the bound argument.
        final ContentValues values = new ContentValues();
        final String productNo = data.productNo.toUpperCase(Locale.ENGLISH);
        values.put("_product_no", productNo);
        values.put("_beacon_date", data.beaconDate);
        values.put("_server_date", data.serverDate);
        // The key is bound as a ? argument rather than spliced into the SQL text, so no escaping
        // is needed here.
        final StringBuilder builder = new StringBuilder().append("_product_no").append(" = ?");
        final String[] whereArgs = {productNo};
        // The long returned is whatever updateRow returns, with this class's canonical name passed
        // along as its tag.
        return updateRow(values, builder.toString(), whereArgs, getClass().getCanonicalName());
    }

    /**
     * Builds one parameterised INSERT and hands every row to insertBatch in a single call; each
     * row's values follow the order of the column list.
     */
    public final void insertAll(List<PpBeaconData> data) {
        final StringBuilder builder = new StringBuilder(insertSql()).append(" (").append("_product_no").append(",")
                .append("_name").append(",").append("_latitude").append(",").append("_longitude").append(",")
                .append("_property").append(",").append("_beaconkey").append(",").append("_hashkey").append(",")
                .append("_beacon_date").append(",").append("_server_date").append(",").append("_ng_flag")
                .append(",").append("_created").append(",").append("_update_class").append(",")
                .append("_modified").append(")").append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);");
        final List<List<String>> rows = new ArrayList<>();
        for (PpBeaconData ppBeaconData : data) {
            final List<String> row = new ArrayList<>();
            // Upper-casing here stores keys in the same form that updateDates uses when it matches
            // them.
            row.add(ppBeaconData.productNo.toUpperCase(Locale.ENGLISH));
            row.add(ppBeaconData.name);
            // Coordinates are bound as decimal text, such as "139.767125".
            row.add(String.valueOf(ppBeaconData.latitude));
            row.add(String.valueOf(ppBeaconData.longitude));
            row.add(ppBeaconData.property);
            row.add(ppBeaconData.beaconKey);
            row.add(ppBeaconData.hashKey);
            row.add(ppBeaconData.beaconDate);
            row.add(ppBeaconData.serverDate);
            // _ng_flag
            row.add("1");
            // Every row gets the text "1" for this column, whatever the source object's ngFlag
            // holds.
            rows.add(row);
        }
        insertBatch(builder.toString(), rows, getClass().getCanonicalName());
    }

    /* 対象データが複数あった場合は最初の1件のみ返却する */
    public final PpBeaconData findByProductNo(String productNo) {
        // sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so
        // O'Neil becomes 'O''Neil'; String.valueOf turns a null argument into the text 'null', not
        // SQL NULL.
        final StringBuilder builder = new StringBuilder().append(selectAllSql()).append(" WHERE ")
                .append("_product_no").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(productNo)))
                .append(";");
        Cursor cursor = null;
        try {
            cursor = rawQuery(builder.toString());
            // Only the first row is mapped, even when several share the product number; with no
            // rows the method returns null.
            if (cursor.moveToFirst() && cursor.getCount() != 0) {
                return parseBeaconRow(cursor);
            }
            return null;
        } finally {
            // Closing in finally releases the cursor on both return paths and also when
            // parseBeaconRow throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /* 対象データが複数あった場合は最初の1件のみ返却する */
    public final PpBeaconData findByBeaconKey(String beaconKey) {
        // Same pattern as findByProductNo, but on _beaconkey, and with no change of case.
        final StringBuilder builder = new StringBuilder().append(selectAllSql()).append(" WHERE ")
                .append("_beaconkey").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(beaconKey)))
                .append(";");
        Cursor cursor = null;
        try {
            cursor = rawQuery(builder.toString());
            if (cursor.moveToFirst() && cursor.getCount() != 0) {
                return parseBeaconRow(cursor);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /* 読み出しに失敗した場合や値が無い場合は true を返す */
    public final boolean isBeaconForceFlagOn() {
        Cursor cursor = null;
        String flag;
        try {
            // Reads the first column of the first row of the query that tableExistsSql supplies.
            cursor = rawQuery(tableExistsSql());
            // No rows gives "1", so an empty result counts as on.
            flag = cursor.moveToFirst() && cursor.getCount() > 0 ? cursor.getString(0) : "1";
        } catch (Exception e) {
            // Any exception from the query or the read also falls back to "1".
            flag = "1";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The text must match exactly: "1" gives true, while "0", "01" or "true" give false.
        return flag.equals("1");
    }

    /* beacon_data テーブルの件数を取得 */
    public final int selectNum() {
        Cursor cursor = null;
        try {
            // Rows are counted by running the full select and reading the cursor's size.
            cursor = rawQuery(selectAllSql());
            // An empty result makes moveToFirst false, so the method returns 0.
            return cursor.moveToFirst() ? cursor.getCount() : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void deleteAll() {
        // Only ";" is appended to the delete prefix, with no WHERE clause, so every row is
        // removed.
        final StringBuilder builder = new StringBuilder().append(deleteSql()).append(";");
        SQLiteStatement statement = null;
        try {
            statement = getDatabase().compileStatement(builder.toString());
            statement.execute();
        } finally {
            if (statement != null) {
                // The statement is closed in finally, so it is released even when execute throws.
                statement.close();
            }
        }
    }
}
