package jp.evvetro.android.obfuscated.database3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Settings table keyed by (type, key), stored under the app's files directory instead of the
 * default databases directory.
 */
public final class ConfigDatabase extends SQLiteOpenHelper {
    public ConfigDatabase(Context context) {
        super(context, context.getFilesDir() + "/db/profilepassportlogger/pplogger_cfg.ppdb", null, 1);
        // The helper opens its file lazily, so creating the folder after super() is still in time.
        // A plain file occupying that path is removed first.
        File parentFile = (new File(context.getFilesDir() + "/db/profilepassportlogger/pplogger_cfg.ppdb")).getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        } else if (parentFile.isFile()) {
            parentFile.delete();
            parentFile.mkdirs();
        }

    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        String sql = "" + "CREATE TABLE pp_logger_cfg";
        sql = sql + " ( type";
        sql = sql + " text, key";
        sql = sql + " text, value";
        sql = sql + " text, PRIMARY KEY ( ";
        sql = sql + "type,";
        sql = sql + "key )) ";
        database.execSQL(sql);
    }

    /**
     * The version stays 1, so this never runs.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
