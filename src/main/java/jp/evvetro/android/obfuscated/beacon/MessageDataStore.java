/*
 * Static read and write access to message records in the database from SessionDatabaseHelper, each
 * call going through MessageDao inside an anonymous RetryableDbOperation. Reading returns the full
 * list or null. Saving hands pairs of a Boolean and a MessageRecord to MessageDao.insertAll in one
 * call and maps any null outcome to false.
 */
package jp.evvetro.android.obfuscated.beacon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.List;

import jp.evvetro.android.obfuscated.database.MessageDao;
import jp.evvetro.android.obfuscated.database2.SessionDatabaseHelper;
import jp.evvetro.android.obfuscated.model.MessageRecord;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

/**
 * メッセージ情報ストア
 */
public final class MessageDataStore {

    /**
     * メッセージリストを取得します.
     *
     * @return メッセージリスト
     */
    public static List<MessageRecord> getMessageList(final Context context) {
        // A null context and a failed read both return null.
        if (context == null) {
            return null;
        }

        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                List<MessageRecord> retMessages = null;
                try {
                    SessionDatabaseHelper baseDatabaseHelper = SessionDatabaseHelper
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return null;
                    }
                    SQLiteDatabase readableDatabase = baseDatabaseHelper.getReadableDatabase();
                    retMessages = new MessageDao(readableDatabase).findAll();
                } catch (Exception e) {
                    throw e;
                }
                return retMessages;
            }
        }.runWithRetry();
        if (resultObj != null) {
            return (List<MessageRecord>) resultObj;
        }
        return null;

    }

    /**
     * メッセージ一覧を保存します
     *
     * @param context  アプリケーションコンテキスト
     * @param messages メッセージ一覧
     * @return true 成功、false 失敗
     */
    public static boolean saveMessageList(final Context context,
                                          final List<Pair<Boolean, MessageRecord>> messages) {
        // A null context or list fails. An empty list returns true at once without opening the
        // database.
        if (context == null || messages == null) {
            return false;
        } else if (messages.size() == 0) {
            return true;
        }
        boolean result = false;
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    SessionDatabaseHelper baseDatabaseHelper = SessionDatabaseHelper
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase writableDatabase = baseDatabaseHelper.getWritableDatabase();
                    // The Boolean in each pair is passed through unchanged, and its meaning is
                    // decided inside MessageDao.insertAll.
                    new MessageDao(writableDatabase).insertAll(messages);
                } catch (Exception e) {
                    throw e;
                }
                return true;
            }
        }.runWithRetry();
        // True only when execute returned Boolean true. A null from runWithRetry or a missing
        // helper gives false.
        if (resultObj != null && (boolean) resultObj) {
            result = true;
        }
        return result;
    }

}
