/*
 * Lazily creates one process-wide helper for the notification database at schema version 3,
 * creating its parent directory first. onCreate builds notification_data with the full current
 * column set plus the shared sync columns, while onUpgrade adds the columns that later versions
 * introduced to databases created earlier.
 */
package jp.evvetro.android.obfuscated.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class NotificationDatabaseHelper extends BaseDatabaseHelper {
    private static NotificationDatabaseHelper instance;

    private NotificationDatabaseHelper(Context context) {
        super(context, "/ppsdk2/db/notification.ppdb", null, 3);
    }

    /**
     * Returns null while ensureDirectory fails; because instance stays null, the next call tries
     * the directory again.
     */
    public static synchronized NotificationDatabaseHelper getInstance(Context context) {
        synchronized (NotificationDatabaseHelper.class) {
            if (instance == null) {
                if (ensureDirectory(context, "/ppsdk2/db/notification.ppdb")) {
                    instance = new NotificationDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("" + "CREATE TABLE" + " " + "notification_data" + " ( " + primaryKeyColumn() + "_notification_id TEXT NOT NULL, _notified_count INTEGER NOT NULL, _tag_id TEXT NOT NULL, _notified_time TEXT, _reset_time TEXT, _opened_count INTEGER NOT NULL, " + syncColumns() + " );" + "");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new StringBuilder("##### PPNotificationDataBaseHelper#onUpgrade, oldVersion:").append(oldVersion).append(", newVersion:").append(newVersion);
        // Version 1 lacks _notified_time, _reset_time and _opened_count, so a 1→2 or 1→3 upgrade
        // adds all three here and the 2→3 branch is not also run; the NOT NULL column needs
        // DEFAULT 0 so existing rows can take it.
        if (oldVersion == 1 && newVersion >= 2) {
            String tmpSql1 = "" + "ALTER TABLE " + "notification_data" + " " + "ADD COLUMN" + " _notified_time TEXT" + "" + "; ";
            String tmpSql2 = "" + "ALTER TABLE " + "notification_data" + " " + "ADD COLUMN" + " _reset_time TEXT" + "" + "; ";
            String tmpSql3 = "" + "ALTER TABLE " + "notification_data" + " " + "ADD COLUMN" + " " + "_opened_count" + " INTEGER NOT NULL DEFAULT 0" + "" + "; ";
            try {
                db.execSQL(tmpSql1);
                db.execSQL(tmpSql2);
                db.execSQL(tmpSql3);
            } catch (Exception e) {
                // The exception is swallowed, so the remaining ALTER statements are skipped and
                // onUpgrade returns normally.
                return;
            }
        } else if (oldVersion == 2 && newVersion >= 3) {
            String tmpSql1 = "" + "ALTER TABLE " + "notification_data" + " " + "ADD COLUMN" + " " + "_opened_count" + " INTEGER NOT NULL DEFAULT 0" + "" + "; ";
            try {
                db.execSQL(tmpSql1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Empty override, so opening with a lower version than the stored one leaves the schema as is
     * instead of hitting SQLiteOpenHelper's default downgrade, which throws.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
