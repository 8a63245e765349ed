/*
 * Lazily creates one process-wide helper for the version-1 s3list database. onCreate defines
 * s3_file_data holding key, last-modified and size text, and s3_file_local holding file type, key
 * and last-modified text, each with an autoincrement _id and the shared sync columns.
 */
package jp.evvetro.android.obfuscated.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class S3ListDatabaseHelper extends BaseDatabaseHelper {
    private static S3ListDatabaseHelper instance;

    private S3ListDatabaseHelper(Context context) {
        super(context, "/ppsdk2/db/s3list.ppdb", null, 1);
    }

    /**
     * Returns null until the database directory can be created, and retries on the next call.
     */
    public static synchronized S3ListDatabaseHelper getInstance(Context context) {
        synchronized (S3ListDatabaseHelper.class) {
            if (instance == null) {
                if (ensureDirectory(context, "/ppsdk2/db/s3list.ppdb")) {
                    instance = new S3ListDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // COLLATE nocase makes comparisons on these columns ignore ASCII letter case, so keys
        // differing only in case match each other.
        db.execSQL("" + "CREATE TABLE" + " " + "s3_file_data" + " ( " + primaryKeyColumn() + "_s3_key TEXT NOT NULL COLLATE nocase, _file_last_modified TEXT NOT NULL COLLATE nocase, _file_size TEXT NOT NULL COLLATE nocase, " + syncColumns() + " ); ");
        db.execSQL("" + "CREATE TABLE" + " " + "s3_file_local" + " ( " + primaryKeyColumn() + "_file_type TEXT NOT NULL COLLATE nocase, _s3_key TEXT NOT NULL COLLATE nocase, _file_last_modified TEXT NOT NULL COLLATE nocase, " + syncColumns() + " ); ");
        // TYPE_INDEX lets local rows be looked up by _file_type without scanning the whole table.
        db.execSQL("" + "CREATE INDEX" + " " + "TYPE_INDEX" + " " + "ON" + " " + "s3_file_local" + " (" + "_file_type" + ");");
    }

    /**
     * Empty because the helper is at version 1; raising the version without adding steps here
     * would keep the old schema.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
