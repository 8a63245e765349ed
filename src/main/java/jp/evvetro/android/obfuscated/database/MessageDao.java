package jp.evvetro.android.obfuscated.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.model.MessageRecord;

/**
 * session_data テーブルの読み書き. The table has no _id and no sync columns, so rows are written
 * directly; a row with the same tag flag, type and key replaces the stored one.
 */
public final class MessageDao {
    private final SQLiteDatabase database;

    public MessageDao(SQLiteDatabase database) {
        this.database = database;
    }

    public final List<MessageRecord> findAll() {
        final List<MessageRecord> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM session_data", null);
            while (cursor.moveToNext()) {
                final MessageRecord record = new MessageRecord();
                record.tagFlag = cursor.getInt(cursor.getColumnIndex("_tag_flag")) == 1;
                record.type = cursor.getInt(cursor.getColumnIndex("_type"));
                record.typeKey = cursor.getString(cursor.getColumnIndex("_type_key"));
                record.sessionId = cursor.getString(cursor.getColumnIndex("_session_id"));
                record.startTime = cursor.getString(cursor.getColumnIndex("_start_time"));
                record.lastUpdateTime = cursor.getString(cursor.getColumnIndex("_last_update_time"));
                record.relatTypeKeyList = cursor.getString(cursor.getColumnIndex("_relat_type_key_list"));
                list.add(record);
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Each pair is (tag flag, session); all are written in one transaction. */
    public final void insertAll(List<Pair<Boolean, MessageRecord>> records) {
        database.beginTransaction();
        try {
            for (Pair<Boolean, MessageRecord> pair : records) {
                final ContentValues values = new ContentValues();
                values.put("_tag_flag", pair.first ? 1 : 0);
                values.put("_type", pair.second.type);
                values.put("_type_key", pair.second.typeKey);
                values.put("_session_id", pair.second.sessionId);
                values.put("_start_time", pair.second.startTime);
                values.put("_last_update_time", pair.second.lastUpdateTime);
                values.put("_relat_type_key_list", pair.second.relatTypeKeyList);
                database.insertWithOnConflict("session_data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
