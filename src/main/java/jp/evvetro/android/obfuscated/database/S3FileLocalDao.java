/*
 * Keeps local records keyed by file type, each holding a key and last-modified text, in
 * s3_file_local. findByFileType returns a ProfileRecord that includes _id, the value updateById
 * takes, so an existing record can be found and then updated in place. A record can also be
 * inserted new or deleted by file type. Lookup and delete splice the escaped file type into the
 * SQL, while the update binds the id as an argument.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import jp.evvetro.android.obfuscated.model.BucketObject;
import jp.evvetro.android.obfuscated.model.ProfileRecord;

/**
 * s3_file_local テーブルの CRUD。
 */
public final class S3FileLocalDao extends BaseTable {
    private static final String TABLE_NAME = "s3_file_local";

    public S3FileLocalDao(SQLiteDatabase database) {
        super(database, TABLE_NAME);
    }

    /* テーブルに1つのレコードを追加する */
    public final long insert(String fileType, BucketObject item) {
        // Only three columns are set here; _id is not supplied by this method, and the result is
        // whatever insertRow returns.
        final ContentValues values = new ContentValues();
        values.put("_file_type", fileType);
        values.put("_s3_key", item.s3Key);
        values.put("_file_last_modified", item.fileLastModified);
        return insertRow(values, getClass().getCanonicalName());
    }

    /* id を指定してレコードを更新する */
    public final void updateById(int id, BucketObject item) {
        // The file type is left unchanged; the id is bound as text, so 42 becomes the argument
        // "42".
        final ContentValues values = new ContentValues();
        values.put("_s3_key", item.s3Key);
        values.put("_file_last_modified", item.fileLastModified);
        updateRow(values, "_id = ?", new String[]{String.valueOf(id)}, getClass().getCanonicalName());
    }

    /**
     * ファイルタイプキーからレコードを1件取得する
     *
     * @param fileType ファイルタイプキー
     * @return 該当レコード、無い場合は null
     */
    public final ProfileRecord findByFileType(String fileType) {
        // The file type becomes a quoted literal; a null argument turns into the text 'null'
        // through String.valueOf.
        final StringBuilder builder = new StringBuilder().append(selectAllSql()).append(" WHERE ")
                .append("_file_type").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(fileType)))
                .append(";");
        Cursor cursor = null;
        try {
            cursor = rawQuery(builder.toString());
            // No rows gives null; with several rows only the first is mapped.
            if (cursor.getCount() == 0) {
                return null;
            }
            ProfileRecord item = null;
            if (cursor.moveToFirst()) {
                item = new ProfileRecord();
                item.id = cursor.getInt(cursor.getColumnIndex("_id"));
                item.fileType = cursor.getString(cursor.getColumnIndex("_file_type"));
                item.s3Key = cursor.getString(cursor.getColumnIndex("_s3_key"));
                item.fileLastModified = cursor.getString(cursor.getColumnIndex("_file_last_modified"));
            }
            return item;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void deleteByFileType(String fileType) {
        // The condition already holds the escaped literal, for example "ab" gives _file_type =
        // 'ab', so no where-arguments are passed.
        final StringBuilder builder = new StringBuilder().append("_file_type").append(" = ")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(fileType)));
        deleteRow(builder.toString(), null);
    }
}
