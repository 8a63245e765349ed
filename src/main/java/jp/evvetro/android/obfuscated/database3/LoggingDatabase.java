package jp.evvetro.android.obfuscated.database3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Log table read and pruned by LogDao. created is compared as text, so every writer must use the
 * same format.
 */
public final class LoggingDatabase extends SQLiteOpenHelper {
    public LoggingDatabase(Context context) {
        super(context, context.getFilesDir() + "/db/profilepassportlogger/loging.ppdb", null, 1);
        // The helper opens its file lazily, so creating the folder after super() is still in time.
        // A plain file occupying that path is removed first.
        File parentFile = (new File(context.getFilesDir() + "/db/profilepassportlogger/loging.ppdb")).getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        } else if (parentFile.isFile()) {
            parentFile.delete();
            parentFile.mkdirs();
        }

    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        String sql = "" + "CREATE TABLE tn_logging";
        sql = sql + " ( id";
        sql = sql + " integer primary key autoincrement, detail";
        sql = sql + " text, sended";
        sql = sql + " text, created";
        sql = sql + " text );";
        database.execSQL(sql);
    }

    /**
     * The version stays 1, so this never runs.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
