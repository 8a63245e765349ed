/*
 * Static accessors for error-log records kept in the RecordDatabaseHelper database, each running
 * one ErrorLogDao call inside a RetryableDbOperation through runWithRetry. Methods check their
 * arguments first and return a sentinel (-1, 0, false or null) without opening the database when
 * the context is null or a required message is empty. Inside the operation the helper singleton is
 * fetched; if it is null the same kind of sentinel is returned, otherwise a readable database
 * serves queries and a writable one serves changes. A null result from runWithRetry is mapped to
 * the sentinel in every method returning a primitive.
 */
package jp.evvetro.android.obfuscated.beacon;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import jp.evvetro.android.obfuscated.database.ErrorLogDao;
import jp.evvetro.android.obfuscated.database2.RecordDatabaseHelper;
import jp.evvetro.android.obfuscated.model.ErrorLogItem;
import jp.evvetro.android.obfuscated.model.ErrorLogRecord;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

public final class BeaconRecordAccess {
    /**
     * Returns the int from ErrorLogDao.findIdByErrorMessage for message; -1 covers a null context,
     * an empty message, a missing helper and a null result alike.
     */
    public static int countByKey(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return -1;
        }
        Integer result = (Integer) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    RecordDatabaseHelper dbHelper = RecordDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return null;
                    }
                    // The DAO quotes the text itself.
                    return Integer.valueOf(new ErrorLogDao(dbHelper.getReadableDatabase()).findIdByErrorMessage(message));
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        return result != null ? result.intValue() : -1;
    }

    /**
     * Returns ErrorLogDao.loadAll's list cast unchecked, or null for a null context or missing
     * helper.
     */
    public static List<ErrorLogItem> getAllRecords(final Context context) {
        if (context == null) {
            return null;
        }
        return (List) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    RecordDatabaseHelper dbHelper = RecordDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return null;
                    }
                    return new ErrorLogDao(dbHelper.getReadableDatabase()).loadAll();
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
    }

    /**
     * Adds record through ErrorLogDao.add on the writable database; a null context or record makes
     * this a no-op, and since the result is discarded the caller gets no signal of success.
     */
    public static void saveRecord(final Context context, final ErrorLogRecord record) {
        if (context != null && record != null) {
            new RetryableDbOperation() {
                @Override
                public final Object execute() throws Exception {
                    try {
                        RecordDatabaseHelper dbHelper = RecordDatabaseHelper.getInstance(context);
                        if (dbHelper == null) {
                            return null;
                        }
                        new ErrorLogDao(dbHelper.getWritableDatabase()).add(record);
                        return null;
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }.runWithRetry();
        }
    }

    /**
     * Passes id to ErrorLogDao.incrementDuplicateCount, not to a delete call; true only means that
     * call returned without throwing.
     */
    public static boolean deleteRecordById(final Context context, final int id) {
        if (context == null) {
            return false;
        }
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    RecordDatabaseHelper dbHelper = RecordDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return Boolean.valueOf(false);
                    }
                    new ErrorLogDao(dbHelper.getWritableDatabase()).incrementDuplicateCount(id);
                    return Boolean.valueOf(true);
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        return result != null && result.booleanValue();
    }

    /**
     * Hands timestamp to ErrorLogDao.deleteById as its key; true means the call completed, since
     * no affected-row count is checked.
     */
    public static boolean deleteRecordByTimestamp(final Context context, final long timestamp) {
        if (context == null) {
            return false;
        }
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    RecordDatabaseHelper dbHelper = RecordDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return Boolean.valueOf(false);
                    }
                    new ErrorLogDao(dbHelper.getWritableDatabase()).deleteById(timestamp);
                    return Boolean.valueOf(true);
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        return result != null && result.booleanValue();
    }

    /**
     * Returns ErrorLogDao.count(), with 0 for a null context, missing helper or null result, so an
     * empty table and an unavailable database look the same to the caller.
     */
    public static int getRecordCount(final Context context) throws Exception {
        if (context == null) {
            return 0;
        }
        Integer result = (Integer) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    RecordDatabaseHelper dbHelper = RecordDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return Integer.valueOf(0);
                    }
                    return Integer.valueOf(new ErrorLogDao(dbHelper.getReadableDatabase()).count());
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        return result != null ? result.intValue() : 0;
    }

    /**
     * Passes message to ErrorLogDao.deleteCreatedBefore; a null or empty message returns false
     * before any database work.
     */
    public static boolean deleteRecordByKey(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return false;
        }
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    RecordDatabaseHelper dbHelper = RecordDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return Boolean.valueOf(false);
                    }
                    new ErrorLogDao(dbHelper.getWritableDatabase()).deleteCreatedBefore(message);
                    return Boolean.valueOf(true);
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        return result != null && result.booleanValue();
    }

    /**
     * Calls ErrorLogDao.deleteOldest once and returns true when it completes; a null context or
     * missing helper gives false.
     */
    public static boolean clearRecords(final Context context) throws Exception {
        if (context == null) {
            return false;
        }
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    RecordDatabaseHelper dbHelper = RecordDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return Boolean.valueOf(false);
                    }
                    new ErrorLogDao(dbHelper.getWritableDatabase()).deleteOldest();
                    return Boolean.valueOf(true);
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        return result != null && result.booleanValue();
    }
}
