package jp.evvetro.android.obfuscated.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide helper for sendlog.ppdb: the logs waiting to be sent.
 */
public final class LocationDatabaseHolder extends BaseDatabaseHelper {
    private static LocationDatabaseHolder instance;

    private LocationDatabaseHolder(Context context) {
        super(context, "/ppsdk2/db/sendlog.ppdb", null, 1);
    }

    /**
     * Returns null if the directory cannot be created; later calls retry.
     */
    public static synchronized LocationDatabaseHolder getInstance(Context context) {
        if (instance == null) {
            if (ensureDirectory(context, "/ppsdk2/db/sendlog.ppdb")) {
                instance = new LocationDatabaseHolder(context);
            }
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE send_log_data ( " + primaryKeyColumn() + "_send_log TEXT NOT NULL, _send_log_type TEXT NOT NULL, _send_log_fault_count INTEGER NOT NULL DEFAULT 0, " + syncColumns() + " ); ");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
