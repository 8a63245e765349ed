/*
 * Keeps a list of bucket objects, each a key, last-modified text and size text, in s3_file_data.
 * insertAll writes them in one transactional batch, findAll reads them all back, and deleteAll
 * clears the table. isBeaconForceFlagOn runs the same read and fallback as BeaconDao, using this
 * DAO's inherited helpers.
 */
package jp.evvetro.android.obfuscated.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.BucketObject;

/**
 * s3_file_data テーブルの CRUD。
 */
public final class S3FileDao extends BaseTable {
    private static final String TABLE_NAME = "s3_file_data";

    public S3FileDao(SQLiteDatabase database) {
        super(database, TABLE_NAME);
    }

    /**
     * Unlike BeaconDao, rows go through insertBatchInTransaction; values are stored exactly as
     * given, with no change of case, and the file size is bound as text.
     */
    public final void insertAll(List<BucketObject> bucketObjects) {
        final StringBuilder builder = new StringBuilder(insertSql()).append(" (").append("_s3_key").append(",")
                .append("_file_last_modified").append(",").append("_file_size").append(",").append("_ng_flag")
                .append(",").append("_created").append(",").append("_update_class").append(",").append("_modified")
                .append(")").append(" VALUES(?,?,?,?,?,?,?);");
        final List<List<String>> rows = new ArrayList<>();
        for (BucketObject object : bucketObjects) {
            final List<String> row = new ArrayList<>();
            row.add(object.s3Key);
            row.add(object.fileLastModified);
            row.add(object.fileSize);
            // _ng_flag
            row.add("1");
            rows.add(row);
        }
        insertBatchInTransaction(builder.toString(), rows, getClass().getCanonicalName());
    }

    /* 読み出しに失敗した場合や値が無い場合は true を返す */
    public final boolean isBeaconForceFlagOn() {
        Cursor cursor = null;
        String flag;
        try {
            cursor = rawQuery(tableExistsSql());
            // A missing row or any exception below yields "1", which makes the result true.
            flag = cursor.moveToFirst() && cursor.getCount() > 0 ? cursor.getString(0) : "1";
        } catch (Exception e) {
            flag = "1";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag.equals("1");
    }

    public final void deleteAll() {
        // With no WHERE clause, every row in the table is deleted.
        final StringBuilder builder = new StringBuilder().append(deleteSql()).append(";");
        SQLiteStatement statement = null;
        try {
            statement = getDatabase().compileStatement(builder.toString());
            statement.execute();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /* s3_file_data テーブルの全レコード取得 */
    public final List<BucketObject> findAll() {
        final List<BucketObject> bucketObjects = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(selectAllSql());
            // An empty table gives an empty list, never null.
            if (cursor.getCount() == 0) {
                return bucketObjects;
            }
            // A fresh cursor sits before the first row, so moveToNext visits each row exactly
            // once, starting with the first.
            while (cursor.moveToNext()) {
                final BucketObject object = new BucketObject();
                // Only these three fields are filled; anything else in BucketObject keeps its
                // default.
                object.s3Key = cursor.getString(cursor.getColumnIndex("_s3_key"));
                object.fileLastModified = cursor.getString(cursor.getColumnIndex("_file_last_modified"));
                object.fileSize = cursor.getString(cursor.getColumnIndex("_file_size"));
                bucketObjects.add(object);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bucketObjects;
    }
}
