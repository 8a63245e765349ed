/*
 * Shared base for the SQLite helpers below: it roots each database file under the app's files
 * directory and supplies column-definition fragments that subclasses splice into their CREATE
 * TABLE statements.
 */
package jp.evvetro.android.obfuscated.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
    public BaseDatabaseHelper(Context context, String path, SQLiteDatabase.CursorFactory factory, int version) {
        // path must start with a separator because it is appended directly to getFilesDir(); the
        // factory argument is ignored and null is passed up.
        super(context, context.getFilesDir() + path, null, version);
    }

    protected static String primaryKeyColumn() {
        return "" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
    }

    /**
     * Creates the database file's parent folders; the getInstance methods construct a helper only
     * when this returns true.
     */
    protected static boolean ensureDirectory(Context context, String path) {
        File file = new File(context.getFilesDir() + path).getParentFile();
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    protected static String syncColumns() {
        return "" + "_ng_flag" + " INTEGER NOT NULL DEFAULT '0', " + "_update_class" + " TEXT NOT NULL, " + "_created" + " TEXT NOT NULL, " + "_modified" + " TEXT NOT NULL ";
    }
}
