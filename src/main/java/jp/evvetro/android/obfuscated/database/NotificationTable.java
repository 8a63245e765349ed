/*
 * Keeps per-notification counters and times in the notification_data table, keyed in every query
 * and update by the _notification_id column. Lookups read the first matching row into a
 * NotificationEntry. insertAll and updateAll turn a list of entries into lists of strings for
 * BaseTable's batch helpers. insert changes only the opened count of matching rows. Each public
 * method runs its work inside an anonymous RetryableDbOperation and turns a null or non-true
 * result into false or null.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.NotificationEntry;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

public final class NotificationTable extends BaseTable {

    public NotificationTable(SQLiteDatabase db) {
        super(db, "notification_data");
    }

    private final NotificationEntry queryByNotificationId(String notificationId) throws Exception {
        // The id is quoted by sqlEscapeString, so an id such as ab'c gives the literal 'ab''c'.
        StringBuilder query = new StringBuilder(selectAllSql())
                .append(" WHERE ").append("_notification_id").append(" = ").append(DatabaseUtils.sqlEscapeString(notificationId))
                .append(";");
        Cursor cursor = null;
        NotificationEntry entry = null;
        try {
            cursor = rawQuery(query.toString());
            // No matching row returns null at once; the finally block still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Only the first row is read, so if several rows share the id, the others are ignored.
            if (cursor.getCount() != 0) {
                NotificationEntry rowEntry = new NotificationEntry();
                rowEntry.id = cursor.getInt(cursor.getColumnIndex("_id"));
                rowEntry.notificationId = cursor.getString(cursor.getColumnIndex("_notification_id"));
                rowEntry.notifiedCount = cursor.getInt(cursor.getColumnIndex("_notified_count"));
                rowEntry.tagId = cursor.getString(cursor.getColumnIndex("_tag_id"));
                rowEntry.notifiedTime = cursor.getString(cursor.getColumnIndex("_notified_time"));
                rowEntry.resetTime = cursor.getString(cursor.getColumnIndex("_reset_time"));
                rowEntry.openedCount = cursor.getInt(cursor.getColumnIndex("_opened_count"));
                rowEntry.created = cursor.getString(cursor.getColumnIndex("_created"));
                rowEntry.modified = cursor.getString(cursor.getColumnIndex("_modified"));
                rowEntry.ngFlag = cursor.getInt(cursor.getColumnIndex("_ng_flag"));
                rowEntry.updateClass = cursor.getString(cursor.getColumnIndex("_update_class"));
                entry = rowEntry;
            }
            return entry;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final NotificationEntry loadByNotificationId(final Context context, final String notificationId) {
        // The retried lookup returns the entry or null, cast from runWithRetry's Object result.
        return (NotificationEntry) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                return queryByNotificationId(notificationId);
            }
        }.runWithRetry();
    }

    public final boolean insertAll(final Context context, final List<NotificationEntry> list) {
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                // Ten columns and ten placeholders; the names must stay in the same order as the
                // values built below.
                StringBuilder insert = new StringBuilder(insertSql())
                        .append(" (").append("_notification_id").append(",").append("_notified_count").append(",").append("_tag_id").append(",")
                        .append("_notified_time").append(",").append("_reset_time").append(",").append("_opened_count").append(",")
                        .append("_ng_flag").append(",").append("_created").append(",").append("_update_class").append(",")
                        .append("_modified").append(")").append(" VALUES(?,?,?,?,?,?,?,?,?,?);");
                // Each inner list holds seven values for the first seven columns, from
                // _notification_id through _ng_flag. Counts are turned into text with
                // String.valueOf.
                List<List<String>> values = new ArrayList<>();
                for (NotificationEntry entry : list) {
                    List<String> value = new ArrayList<>();
                    value.add(entry.notificationId);
                    value.add(String.valueOf(entry.notifiedCount));
                    value.add(entry.tagId);
                    value.add(entry.notifiedTime);
                    value.add(entry.resetTime);
                    value.add(String.valueOf(entry.openedCount));
                    // Every inserted row gets the literal "1" for _ng_flag, whatever the entry
                    // holds.
                    value.add("1");
                    values.add(value);
                }
                // The batch goes to insertBatchInTransaction with this class's canonical name.
                // NotificationTable.this is used because a bare getClass here would return the
                // anonymous class.
                insertBatchInTransaction(insert.toString(), values, NotificationTable.this.getClass().getCanonicalName());
                return true;
            }
        }.runWithRetry();
        // The result is true only when runWithRetry returns Boolean.TRUE.
        return result != null && result.booleanValue();
    }

    public final boolean insert(final Context context, final NotificationEntry notification) {
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                ContentValues update = new ContentValues();
                // Only _opened_count is written; every other column of the matching rows stays as
                // it is.
                update.put("_opened_count", Integer.valueOf(notification.openedCount));
                // The id is bound through whereArgs, not put into the SQL text, so it needs no
                // escaping here.
                StringBuilder where = new StringBuilder().append("_notification_id").append(" = ?");
                String[] whereArgs = {notification.notificationId};
                updateRow(update, where.toString(), whereArgs, NotificationTable.this.getClass().getCanonicalName());
                return true;
            }
        }.runWithRetry();
        return result != null && result.booleanValue();
    }

    public final boolean updateAll(final Context context, final List<NotificationEntry> list) {
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                // Nine placeholders: eight in SET and one in WHERE. The SET columns run from
                // _notification_id through _modified, and the WHERE matches on the current
                // _notification_id.
                StringBuilder update = new StringBuilder(updateSql())
                        .append(" SET ").append("_notification_id").append(" = ?,").append("_notified_count").append(" = ?,").append("_tag_id").append(" = ?,")
                        .append("_notified_time").append(" = ?,").append("_reset_time").append(" = ?,").append("_opened_count").append(" = ?,")
                        .append("_update_class").append(" = ?,").append("_modified").append(" = ? WHERE ").append("_notification_id")
                        .append(" = ?;");
                // rows and arguments are built in step, one entry each per notification, so index
                // i of both lists describes the same update.
                List<List<String>> rows = new ArrayList<>();
                List<List<String>> arguments = new ArrayList<>();
                for (NotificationEntry entry : list) {
                    // Each row holds six values for the first six SET columns; _update_class and
                    // _modified are not taken from the entry.
                    List<String> row = new ArrayList<>();
                    row.add(entry.notificationId);
                    row.add(String.valueOf(entry.notifiedCount));
                    row.add(entry.tagId);
                    row.add(entry.notifiedTime);
                    row.add(entry.resetTime);
                    row.add(String.valueOf(entry.openedCount));
                    rows.add(row);

                    List<String> arg = new ArrayList<>();
                    // The WHERE argument is the same notification id that is also written back
                    // through SET, so a row is matched by the id it already has.
                    arg.add(String.valueOf(entry.notificationId));
                    arguments.add(arg);
                }
                // The SQL, rows, this class's canonical name and the WHERE arguments are passed
                // together to updateBatch.
                updateBatch(update.toString(), rows, NotificationTable.this.getClass().getCanonicalName(), arguments);
                return true;
            }
        }.runWithRetry();
        return result != null && result.booleanValue();
    }
}
