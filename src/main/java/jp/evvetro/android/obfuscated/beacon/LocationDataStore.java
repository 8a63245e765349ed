/*
 * Static access to log records, kept as ErrorLogItem values in the database from
 * LocationDatabaseHolder. Each method runs one SendLogDao call inside an anonymous
 * RetryableDbOperation. Records can be inserted, listed in full, filtered by type, fetched or
 * deleted by id, or purged by a date string. Every method first rejects a null context, then maps
 * a null result from runWithRetry to -1, null or false, so callers never handle the Object the
 * retry wrapper returns.
 */
package jp.evvetro.android.obfuscated.beacon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import jp.evvetro.android.obfuscated.database.SendLogDao;
import jp.evvetro.android.obfuscated.database2.LocationDatabaseHolder;
import jp.evvetro.android.obfuscated.model.ErrorLogItem;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

/**
 * 履歴情報ストア
 */
public final class LocationDataStore {

    /**
     * 履歴情報を保存します.
     *
     * @param context Activityコンテキスト
     * @return 作成成功したら、作成したIDを返却します。
     */
    public static long insertLocationData(final Context context, final ErrorLogItem item) {

        // A null context or item never reaches the DAO. The -1 returned here is the same value
        // returned when the insert cannot run at all.
        if (context == null || item == null) {
            return -1;
        }
        // execute returns either null or an autoboxed long, so the Long cast fits both cases. The
        // null case is then mapped to -1 below.
        Long result = (Long) new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                // Starts at 0 but is overwritten by the insert result before any return of this
                // value.
                long retVal = 0;
                try {
                    LocationDatabaseHolder baseDatabaseHelper = LocationDatabaseHolder
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        // Returns null rather than -1 so that the single mapping after
                        // runWithRetry decides the failure value.
                        return null;
                    }

                    SQLiteDatabase writableDatabase = baseDatabaseHelper.getWritableDatabase();

                    retVal = new SendLogDao(writableDatabase).insert(item);
                } catch (Exception e) {
                    throw e;
                }
                return retVal;
            }
        }.runWithRetry();
        // Unboxing happens only after the null check, because unboxing a null Long would throw.
        if (result != null) {
            return result;
        }
        return -1;
    }

    /**
     * 履歴リストを取得します.
     *
     * @param context アクティビティコンテキスト
     * @return 履歴リスト
     */
    public static List<ErrorLogItem> getLocationList(final Context context) {
        // Null stands for both a null context and a failed read, and callers cannot tell the two
        // apart.
        if (context == null) {
            return null;
        }

        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                List<ErrorLogItem> retLocationList = null;
                try {
                    LocationDatabaseHolder baseDatabaseHelper = LocationDatabaseHolder
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return null;
                    }

                    SQLiteDatabase readableDatabase = baseDatabaseHelper.getReadableDatabase();

                    // The full list comes from findAllWithFaults; any filtering is done inside the
                    // DAO.
                    retLocationList = new SendLogDao(readableDatabase).findAllWithFaults();
                } catch (Exception e) {
                    throw e;
                }
                return retLocationList;
            }
        }.runWithRetry();

        if (resultObj != null) {
            // The generic cast is unchecked at runtime, so the element type is only checked where
            // elements are read.
            return (List<ErrorLogItem>) resultObj;
        }
        return null;
    }

    /**
     * ログレベルで絞り込んで履歴リストを取得します。
     *
     * @param context アクティビティコンテキスト
     * @param logType 　ログレベル
     * @return 履歴リスト
     */
    public static List<ErrorLogItem> getLocationsByKey(final Context context,
                                                       final String logType) {
        if (context == null) {
            return null;
        }

        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                List<ErrorLogItem> retLocations = null;
                try {
                    LocationDatabaseHolder baseDatabaseHelper = LocationDatabaseHolder
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return null;
                    }
                    SQLiteDatabase readableDatabase = baseDatabaseHelper.getReadableDatabase();
                    // logType is passed to the DAO without checks, including when it is null.
                    retLocations = new SendLogDao(readableDatabase).findByType(logType);
                } catch (Exception e) {
                    throw e;
                }
                return retLocations;
            }
        }.runWithRetry();
        if (resultObj != null) {
            return (List<ErrorLogItem>) resultObj;
        }
        return null;
    }

    /**
     * ID(PRIMARY KEY)を指定して履歴情報を取得します.
     *
     * @param context  アクティビティコンテキスト
     * @param DataId ID
     * @return 履歴データ
     */
    public static ErrorLogItem getLocationData(final Context context, final long DataId) {
        if (context == null) {
            return null;
        }
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                ErrorLogItem retLocation = null;
                try {
                    LocationDatabaseHolder baseDatabaseHelper = LocationDatabaseHolder
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return null;
                    }
                    SQLiteDatabase readableDatabase = baseDatabaseHelper.getReadableDatabase();
                    // DataId is the primary key. No matching row gives null, the same result as a
                    // missing helper.
                    retLocation = new SendLogDao(readableDatabase).findById(DataId);
                } catch (Exception e) {
                    throw e;
                }
                return retLocation;
            }
        }.runWithRetry();
        if (resultObj != null) {
            return (ErrorLogItem) resultObj;
        }
        return null;
    }

    /**
     * 履歴情報を削除します.
     *
     * @param context アプリケーションコンテキスト
     * @param Id      ID
     * @return true 削除成功、false 削除失敗
     */
    public static boolean deleteLocationData(final Context context, final long Id) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    LocationDatabaseHolder baseDatabaseHelper = LocationDatabaseHolder
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase writableDatabase = baseDatabaseHelper.getWritableDatabase();
                    // Nothing returned by deleteById is inspected, so true only means the call
                    // finished without throwing.
                    new SendLogDao(writableDatabase).deleteById(Id);

                } catch (Exception e) {
                    throw e;
                }
                return true;
            }
        }.runWithRetry();
        if (resultObj != null && (boolean) resultObj) {
            result = true;
        }
        return result;
    }

    /**
     *  達成作成日以前の履歴を全て削除します
     * @param context
     * @param limitDateStr 削除日基準
     * @return true 削除成功、false 削除失敗
     */
    public static boolean deleteLocationsByKey(final Context context, final String limitDateStr) {

        // A null or empty date string is rejected before the database is opened, so
        // deleteCreatedBefore is only ever called with a non-empty string.
        if (context == null || TextUtils.isEmpty(limitDateStr)) {
            return false;
        }
        boolean result = false;
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    LocationDatabaseHolder baseDatabaseHelper = LocationDatabaseHolder
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase writableDatabase = baseDatabaseHelper.getWritableDatabase();
                    // The string is passed on without parsing, so its format is whatever
                    // deleteCreatedBefore expects.
                    new SendLogDao(writableDatabase).deleteCreatedBefore(limitDateStr);

                } catch (Exception e) {
                    throw e;
                }
                return true;
            }
        }.runWithRetry();
        if (resultObj != null && (boolean) resultObj) {
            result = true;
        }
        return result;
    }
}
