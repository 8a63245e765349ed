/*
 * Lazily creates one process-wide helper for the version-1 session database, whose single table
 * session_data has neither the _id column nor the sync columns the other helpers add.
 */
package jp.evvetro.android.obfuscated.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class SessionDatabaseHelper extends BaseDatabaseHelper {
    private static SessionDatabaseHelper instance;

    private SessionDatabaseHelper(Context context) {
        super(context, "/ppsdk2/db/session.ppdb", null, 1);
    }

    public static synchronized SessionDatabaseHelper getInstance(Context context) {
        synchronized (SessionDatabaseHelper.class) {
            if (instance == null) {
                if (ensureDirectory(context, "/ppsdk2/db/session.ppdb")) {
                    instance = new SessionDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The composite primary key (_tag_flag, _type, _type_key) allows one row per combination,
        // so inserting a second row with the same triple fails unless the caller replaces it.
        db.execSQL("" + "CREATE TABLE" + " " + "session_data" + " ( " + "_tag_flag" + " INTEGER NOT NULL, " + "_type" + " INTEGER NOT NULL, " + "_type_key" + " TEXT NOT NULL, " + "_session_id" + " TEXT NOT NULL, " + "_start_time" + " TEXT , " + "_last_update_time" + " TEXT, " + "_relat_type_key_list" + " TEXT, " + " " + "PRIMARY KEY" + " ( " + "_tag_flag" + "," + "_type" + "," + "_type_key" + " ) ); ");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Empty override keeps a lower requested version from raising SQLiteOpenHelper's default
     * downgrade error.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
