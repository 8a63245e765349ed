/*
 * Stores log entries in send_log_data, each with text, a type and a fault count. findById and
 * findByType read only _id, the text and the type, while findAllWithFaults also reads the fault
 * count. Rows are deleted by id or by a _created cutoff. Empty results differ: findById and
 * findByType return null, while findAllWithFaults returns an empty list when the table has no
 * rows.
 */
package jp.evvetro.android.obfuscated.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.ErrorLogItem;

/**
 * send_log_data テーブルの CRUD。
 */
public final class SendLogDao extends BaseTable {
    private static final String TABLE_NAME = "send_log_data";

    public SendLogDao(SQLiteDatabase database) {
        super(database, TABLE_NAME);
    }

    /* テーブルに1つのレコードを追加する */
    public final long insert(ErrorLogItem item) {
        // Only these three columns are written here; _id and _created are not set by this method.
        final ContentValues values = new ContentValues();
        values.put("_send_log", item.sendLog);
        values.put("_send_log_type", item.sendLogType);
        values.put("_send_log_fault_count", item.sendLogFaultCount);
        return insertRow(values, getClass().getCanonicalName());
    }

    /**
     * id から1つのレコードを取得する
     *
     * @param id レコードID
     * @return 該当レコード、無い場合は null
     */
    public final ErrorLogItem findById(long id) {
        final StringBuilder buf = new StringBuilder();
        // The numeric id is appended directly, so id 7 gives "... WHERE _id=7;" with no quoting
        // needed.
        buf.append("SELECT ")
                .append("_id").append(",")
                .append("_send_log").append(",")
                .append("_send_log_type")
                .append(" FROM ")
                .append(getTableName())
                .append(" WHERE ")
                .append("_id")
                .append("=")
                .append(id)
                .append(";");
        Cursor cursor = null;
        try {
            cursor = rawQuery(buf.toString());
            if (!cursor.moveToFirst() || cursor.getCount() == 0) {
                return null;
            }
            // The fault count is not selected, so it keeps ErrorLogItem's default.
            final ErrorLogItem item = new ErrorLogItem();
            item.id = cursor.getInt(cursor.getColumnIndex("_id"));
            item.sendLog = cursor.getString(cursor.getColumnIndex("_send_log"));
            item.sendLogType = cursor.getString(cursor.getColumnIndex("_send_log_type"));
            return item;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * ログタイプから全レコードを取得する（タイプが空の場合は全件）
     *
     * @param type ログタイプ
     * @return ログエントリリスト、無い場合は null
     */
    public final List<ErrorLogItem> findByType(String type) {
        final StringBuilder buf = new StringBuilder();
        buf.append("SELECT ")
                .append("_id").append(",")
                .append("_send_log").append(",")
                .append("_send_log_type")
                .append(" FROM ")
                .append(getTableName());
        // A null or empty type adds no WHERE clause, so every row is returned; "error" gives WHERE
        // _send_log_type='error'.
        if (!TextUtils.isEmpty(type)) {
            buf.append(" WHERE ")
                    .append("_send_log_type")
                    .append("=")
                    .append(DatabaseUtils.sqlEscapeString(type));
        }
        final String sql = buf.append(";").toString();
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql);
            if (!cursor.moveToFirst()) {
                // No rows gives null rather than an empty list, so callers must check for null.
                return null;
            }
            int count = cursor.getCount();
            if (count == 0) {
                return null;
            }
            final List<ErrorLogItem> items = new ArrayList<>();
            // The loop runs exactly count times and moves on after each read, so it stops at the
            // last row without checking what moveToNext returns.
            for (int i = 0; i < count; i++) {
                ErrorLogItem item = new ErrorLogItem();
                item.id = cursor.getInt(cursor.getColumnIndex("_id"));
                item.sendLog = cursor.getString(cursor.getColumnIndex("_send_log"));
                item.sendLogType = cursor.getString(cursor.getColumnIndex("_send_log_type"));
                items.add(item);
                cursor.moveToNext();
            }
            return items;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * id を指定してテーブル行の削除を行う
     *
     * @param id レコードID
     */
    public final void deleteById(long id) {
        final StringBuilder sql = new StringBuilder(deleteSql())
                .append(" WHERE ")
                .append("_id")
                .append(" = ?;");
        SQLiteStatement statement = null;
        try {
            statement = getDatabase().compileStatement(sql.toString());
            // The id is bound to the single placeholder; if no row has that id, nothing is
            // deleted.
            statement.bindLong(1, id);
            statement.execute();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * date(created)以前のレコードをすべて削除する
     *
     * @param date date
     */
    public final void deleteCreatedBefore(String date) {
        // The comparison is inclusive, so a row whose _created equals the given value is deleted
        // too; a null argument becomes the literal 'null'.
        final StringBuilder sql = new StringBuilder(deleteSql())
                .append(" WHERE ")
                .append("_created")
                .append(" <= ")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(date)))
                .append(";");
        SQLiteStatement statement = null;
        try {
            statement = getDatabase().compileStatement(sql.toString());
            statement.execute();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * 失敗回数を含めて全レコードを取得する
     *
     * @return ログエントリリスト、レコードが無い場合は空リスト、件数0の場合は null
     */
    public final ArrayList<ErrorLogItem> findAllWithFaults() {
        // selectAllSql returns every column, which is why the fault count can be read below.
        StringBuilder sql = new StringBuilder()
                .append(selectAllSql())
                .append(";");

        ArrayList<ErrorLogItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql.toString());
            // On an empty table moveToFirst is false and the method returns the empty list created
            // above.
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                if (count == 0) {
                    return null;
                }
                // Same fixed-count walk as findByType, with one move after each row is read.
                for (int i = 0; i < count; i++) {
                    ErrorLogItem item = new ErrorLogItem();
                    item.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    item.sendLog = cursor.getString(cursor.getColumnIndex("_send_log"));
                    item.sendLogType = cursor.getString(cursor.getColumnIndex("_send_log_type"));
                    item.sendLogFaultCount = cursor.getInt(cursor.getColumnIndex("_send_log_fault_count"));
                    items.add(item);
                    cursor.moveToNext();
                }
            }
            return items;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
