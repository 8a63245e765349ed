package jp.evvetro.android.obfuscated.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Process-wide helper for record.ppdb: the error logs waiting to be sent.
 */
public final class RecordDatabaseHelper extends BaseDatabaseHelper {
    private static RecordDatabaseHelper instance;

    private RecordDatabaseHelper(Context context) {
        super(context, "/ppsdk2/db/record.ppdb", null, 1);
    }

    /**
     * Returns null if the directory cannot be created; later calls retry.
     */
    public static synchronized RecordDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            if (ensureDirectory(context, "/ppsdk2/db/record.ppdb")) {
                instance = new RecordDatabaseHelper(context);
            }
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE error_log_data ( " + primaryKeyColumn() + "_send_log_fault_count INTEGER NOT NULL DEFAULT 0, _duplicate_log_count INTEGER NOT NULL DEFAULT 0, _sdk_version TEXT, _random TEXT, _app_key TEXT, _pp_uuid TEXT, _package_name TEXT, _log_create_time TEXT, _log_create_date TEXT, _sdk_version_code TEXT, _location_state TEXT, _sdk_push_state TEXT, _bluetooth_state TEXT, _wifi_state TEXT, _network_state TEXT, _sdk_started TEXT, _beacon_started TEXT, _geo_started TEXT, _wifi_started TEXT, _total_storage TEXT, _free_storage TEXT, _stack_trace TEXT, _error_code TEXT, _error_name TEXT, _error_message TEXT, " + syncColumns() + " ); ");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
