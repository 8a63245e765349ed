/*
 * Static access to profile data kept in the database from S3ListDatabaseHelper, split across two
 * DAOs. S3FileDao handles the stored list of BucketObject entries and the force flag, and
 * S3FileLocalDao handles ProfileRecord rows keyed by file type or id. Each method wraps a single
 * DAO call in an anonymous RetryableDbOperation and maps a null result from runWithRetry to null
 * or false. Every write reports true when its DAO call returns without throwing, and no write
 * reads the DAO's own return value.
 */
package jp.evvetro.android.obfuscated.beacon;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.evvetro.android.obfuscated.database.S3FileDao;
import jp.evvetro.android.obfuscated.database.S3FileLocalDao;
import jp.evvetro.android.obfuscated.database2.S3ListDatabaseHelper;
import jp.evvetro.android.obfuscated.model.BucketObject;
import jp.evvetro.android.obfuscated.model.ProfileRecord;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

/**
 * プロファイル情報ストア
 */
public final class ProfileDataStore {
    /**
     * getProfileData
     *
     * @param context
     * @param fileType
     * @return
     */
    public static ProfileRecord getProfileData(final Context context, final String fileType) {

        if (context == null) {
            return null;
        }
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                ProfileRecord retVal = null;
                // ===データベースから取得===
                try {
                    S3ListDatabaseHelper baseDatabaseHelper = S3ListDatabaseHelper
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return null;
                    }
                    SQLiteDatabase readableDatabase = baseDatabaseHelper.getReadableDatabase();
                    // The lookup is by file type through the local DAO. A missing row and a
                    // missing helper both give null.
                    retVal = new S3FileLocalDao(readableDatabase).findByFileType(fileType);
                } catch (Exception e) {
                    throw e;
                }
                return retVal;
            }
        }.runWithRetry();
        if (resultObj != null) {
            return (ProfileRecord) resultObj;
        }
        return null;

    }

    /**
     * プロファイル情報を取得できるかどうかを示すフラグが true がどうかを確認する。
     *
     * @param context
     * @return
     */
    public static boolean hasProfileData(final Context context) {
        boolean result = false;

        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    S3ListDatabaseHelper baseDatabaseHelper = S3ListDatabaseHelper
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase readableDatabase = baseDatabaseHelper.getReadableDatabase();
                    // The flag is read through S3FileDao.isBeaconForceFlagOn, a method with the
                    // same name as BeaconDao's, but here it reads the profile database.
                    return new S3FileDao(readableDatabase).isBeaconForceFlagOn();
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        // Only a Boolean true gives true. A missing helper, which returns false, and a null result
        // both leave false.
        if (resultObj != null && (boolean) resultObj) {
            result = true;
        }
        return result;
    }

    /**
     * updateProfileSetting
     *
     * @param context
     * @param id
     * @param bucketObj
     * @return
     */
    public static boolean updateProfileSetting(final Context context, final int id,
                                               final BucketObject bucketObj) {

        // The row is addressed by its numeric id, and id itself is not checked.
        if (context == null || bucketObj == null) {
            return false;
        }
        boolean result = false;

        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    S3ListDatabaseHelper baseDatabaseHelper = S3ListDatabaseHelper
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase writableDatabase = baseDatabaseHelper.getWritableDatabase();
                    // The return value of updateById is not read, so true only means the call did
                    // not throw.
                    new S3FileLocalDao(writableDatabase).updateById(id, bucketObj);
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
     * updateProfileSettingByKey
     *
     * @param context
     * @param fileType
     * @param bucketObj
     * @return
     */
    public static boolean updateProfileSettingByKey(final Context context, final String fileType,
                                                    final BucketObject bucketObj) {
        // A null context or bucketObj fails before the database is opened. A null fileType is not
        // checked.
        if (context == null || bucketObj == null) {
            return false;
        }
        boolean result = false;

        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    S3ListDatabaseHelper baseDatabaseHelper = S3ListDatabaseHelper
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase writableDatabase = baseDatabaseHelper.getWritableDatabase();
                    // This writes through S3FileLocalDao.insert with fileType as the key, whereas
                    // updateProfileSetting calls updateById. How an existing row of the same type
                    // is handled is decided by the DAO.
                    new S3FileLocalDao(writableDatabase).insert(fileType, bucketObj);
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
     * プロファイル情報を保存します.
     *
     * @param context
     * @param list プロファイルファイルリスト
     * @return true:成功、false:失敗
     */
    public static boolean saveProfileList(final Context context, final List<BucketObject> list) {
        // An empty list counts as failure and nothing is written, unlike
        // MessageDataStore.saveMessageList, where an empty list counts as success.
        if (context == null || list == null || list.size() == 0) {
            return false;
        }
        boolean result = false;
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    S3ListDatabaseHelper baseDatabaseHelper = S3ListDatabaseHelper
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase writableDatabase = baseDatabaseHelper.getWritableDatabase();
                    // The whole list goes to S3FileDao.insertAll in one call, and this method
                    // opens no transaction of its own around it.
                    new S3FileDao(writableDatabase).insertAll(list);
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
     * プロファイルデータをクリアします.
     *
     * @param context
     */
    public static boolean clearProfileData(final Context context) {
        boolean result = false;
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    S3ListDatabaseHelper baseDatabaseHelper = S3ListDatabaseHelper
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase writableDatabase = baseDatabaseHelper.getWritableDatabase();
                    // Clearing goes through S3FileDao.deleteAll only. S3FileLocalDao rows are
                    // removed one file type at a time by deleteProfileData.
                    new S3FileDao(writableDatabase).deleteAll();
                } catch (SQLException sqle) {
                    throw sqle;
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
     * プロファイル情報を削除します
     *
     * @param context  アプリケーションコンテキスト
     * @param fileType プロファイルファイル種別
     * @return true 削除成功、false 削除失敗
     */
    public static boolean deleteProfileData(final Context context, final String fileType) {
        // Only the context is checked. A null fileType reaches deleteByFileType as it is.
        if (context == null) {
            return false;
        }
        boolean result = false;
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    S3ListDatabaseHelper baseDatabaseHelper = S3ListDatabaseHelper
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase writableDatabase = baseDatabaseHelper.getWritableDatabase();
                    // The outcome of the delete is not inspected, so a fileType with no stored row
                    // still yields true.
                    new S3FileLocalDao(writableDatabase).deleteByFileType(fileType);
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
     * プロファイルリスト取得
     *
     * @param context
     * @return
     */
    public static List<BucketObject> getProfileList(final Context context) {
        // A null context returns null, the same value as a failed read.
        if (context == null) {
            return null;
        }
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                List<BucketObject> contents = null;
                try {
                    S3ListDatabaseHelper baseDatabaseHelper = S3ListDatabaseHelper
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return null;
                    }
                    SQLiteDatabase readableDatabase = baseDatabaseHelper.getReadableDatabase();
                    // Reads back the list that saveProfileList stores through S3FileDao.insertAll.
                    contents = new S3FileDao(readableDatabase).findAll();
                } catch (Exception e) {
                    throw e;
                }
                return contents;
            }
        }.runWithRetry();
        if (resultObj != null) {
            // The generic cast is unchecked at runtime, so the element type is only checked where
            // elements are read.
            return (List<BucketObject>) resultObj;
        }
        return null;

    }
}
