package jp.evvetro.android.obfuscated.database3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Stores location samples under the app's files directory. created is text, so its format decides
 * how rows sort and compare.
 */
public final class LocationDatabase extends SQLiteOpenHelper {
    public LocationDatabase(Context context) {
        super(context, context.getFilesDir() + "/db/profilepassportlogger/pplogger_location.ppdb", null, 1);
        // The helper opens its file lazily, so creating the folder after super() is still in time.
        // A plain file occupying that path is removed first.
        File parentFile = (new File(context.getFilesDir() + "/db/profilepassportlogger/pplogger_location.ppdb")).getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        } else if (parentFile.isFile()) {
            parentFile.delete();
            parentFile.mkdirs();
        }

    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        String sql = "" + "CREATE TABLE tn_location";
        sql = sql + " ( id";
        sql = sql + " integer primary key autoincrement, latitude";
        sql = sql + " real, longitude";
        sql = sql + " real, accuracy";
        sql = sql + " real, provider";
        sql = sql + " text, created";
        sql = sql + " text ); ";
        database.execSQL(sql);
    }

    /**
     * The version stays 1, so this never runs.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
