/*
 * Static gateway to the on-device beacon store, which spans two SQLite databases: the helper from
 * BeaconDatabaseHolder holds beacon rows read and written through BeaconDao, and the helper from
 * BeaconDatabaseHelper holds tag rows handled by BeaconTagDataTable. Each public method wraps its
 * database work in an anonymous RetryableDbOperation, calls runWithRetry, and converts the
 * returned Object into its own result type, so a null outcome becomes null, false or -1. Reads
 * that find a beacon then fetch its tags from the second database and attach them to the beacon's
 * tags field. Saving writes both databases, each inside its own transaction.
 */
package jp.evvetro.android.obfuscated.beacon;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.evvetro.android.obfuscated.database.BeaconDao;
import jp.evvetro.android.obfuscated.database.BeaconTagDataTable;
import jp.evvetro.android.obfuscated.database2.BaseDatabaseHelper;
import jp.evvetro.android.obfuscated.database2.BeaconDatabaseHelper;
import jp.evvetro.android.obfuscated.database2.BeaconDatabaseHolder;
import jp.evvetro.android.obfuscated.model.PpBeaconData;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

/**
 * ビーコン情報ストア
 */
public final class BeaconDataStore {

    /**
     * Beacon情報を取得します.
     *
     * @param context
     * @param productNo 商品番号
     * @return ビーコン情報
     */
    public static PpBeaconData getBeaconData(Context context, String productNo) {

        // Stays null unless the retried operation returns a beacon. A missing helper and an absent
        // row for productNo both end here as null.
        PpBeaconData result = null;
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                PpBeaconData retVal = null;
                try {
                    // ===データベースから取得===
                    BaseDatabaseHelper beaconHelper = BeaconDatabaseHolder
                            .getInstance(context);
                    // Without the beacon helper nothing can be read, and this null passes through
                    // runWithRetry to become the method's null result.
                    if (beaconHelper == null) {
                        return null;
                    }
                    SQLiteDatabase beaconDb = beaconHelper.getReadableDatabase();
                    retVal = new BeaconDao(beaconDb).findByProductNo(productNo);
                    // タグを取得します.
                    if (retVal != null) {
                        // Tags are looked up only when a beacon row was found. The tag database
                        // comes from a second helper class, and if that helper is unavailable the
                        // whole lookup returns null, even though the beacon row itself was read.
                        BaseDatabaseHelper tagHelper = BeaconDatabaseHelper
                                .getInstance(context);
                        if (tagHelper == null) {
                            return null;
                        }
                        SQLiteDatabase tagDb = tagHelper
                                .getReadableDatabase();
                        // Tags are matched on the _beacon_data_id column, using the productNo
                        // argument as the key value.
                        retVal.tags = new BeaconTagDataTable(tagDb).findTags(
                                "_beacon_data_id", productNo);
                    }
                } catch (Exception e) {
                    // The exception is rethrown unchanged to runWithRetry, the caller of execute.
                    throw e;
                }
                return retVal;
            }
        }.runWithRetry();

        // runWithRetry returns a plain Object, so the beacon is cast back only when the result is
        // non-null.
        if (resultObj != null) {
            result = (PpBeaconData) resultObj;
        }

        return result;

    }

    /**
     * Beacon情報を取得できるかどうかを示すフラグが true がどうかを確認する。
     *
     * @param context
     * @return
     */
    public static boolean hasBeaconData(Context context) {
        boolean result = false;
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    // ===データベースから取得===
                    BeaconDatabaseHolder baseDatabaseHelper = BeaconDatabaseHolder
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase readableDatabase = baseDatabaseHelper.getReadableDatabase();
                    // Only the force flag in the beacon database is read. The tag database is not
                    // opened here.
                    return new BeaconDao(readableDatabase).isBeaconForceFlagOn();
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        // The null check must come first, because casting null to boolean unboxes it and throws.
        // Only a Boolean true gives true, so a missing helper, which returns false, and a null
        // result both stay false.
        if (resultObj != null && (boolean) resultObj) {
            result = true;
        }
        return result;
    }

    /**
     * Beaconを保存します. 読み込まれた情報を全てデータベースへ格納します
     *
     * @param context ActivityContext
     * @return true:保存成功、false:保存失敗
     */
    public static boolean saveBeaconData(final Context context, final List<PpBeaconData> beacons) {
        // A null context or list is rejected before either database is opened. An empty list still
        // opens both databases and commits two empty transactions.
        if (context == null || beacons == null) {
            return false;
        }
        boolean result = false;
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                SQLiteDatabase beaconDb = null;
                SQLiteDatabase tagDb = null;
                try {
                    BeaconDatabaseHolder beaconHelper = BeaconDatabaseHolder
                            .getInstance(context);
                    BeaconDatabaseHelper tagHelper = BeaconDatabaseHelper
                            .getInstance(context);
                    // Both helpers are required. If either one is missing, neither database is
                    // opened, nothing is written, and false is returned.
                    if (beaconHelper == null || tagHelper == null) {
                        return false;
                    }
                    beaconDb = beaconHelper.getWritableDatabase();
                    tagDb = tagHelper.getWritableDatabase();
                    // Both transactions are begun before any insert. An exception in the beacon
                    // insert or in any tag insert leaves both unmarked, so the finally block rolls
                    // each one back.
                    beaconDb.beginTransaction();
                    tagDb.beginTransaction();
                    // All beacons go to the DAO in one call. Tags are then written beacon by
                    // beacon, skipping any beacon whose tags list is null, with a new
                    // BeaconTagDataTable for each beacon that has tags.
                    new BeaconDao(beaconDb).insertAll(beacons);
                    for (PpBeaconData beacon : beacons) {
                        if (beacon.tags != null) {
                            new BeaconTagDataTable(tagDb).insertTags(beacon.tags);
                        }
                    }
                    // Both transactions are marked successful only after every insert has
                    // returned. If the second call threw, only the beacon transaction would
                    // already be marked.
                    beaconDb.setTransactionSuccessful();
                    tagDb.setTransactionSuccessful();
                } catch (Exception e) {
                    throw e;
                } finally {
                    // endTransaction runs on every exit path, committing when marked successful
                    // and rolling back otherwise. beaconDb is ended before tagDb, so the two commits are
                    // separate steps, not one atomic step.
                    if (beaconDb != null) {
                        beaconDb.endTransaction();
                    }
                    if (tagDb != null) {
                        tagDb.endTransaction();
                    }
                }
                // True is reached only when the body and the finally block both completed without
                // throwing.
                return true;
            }
        }.runWithRetry();
        if (resultObj != null && (boolean) resultObj) {
            result = true;
        }
        return result;
    }

    /**
     * ビーコン情報を登録します
     *
     * @param context    Context
     * @param beaconData 登録・更新対象ビーコン情報
     * @return true:登録OK false:登録NG
     */
    static public boolean insertBeaconData(final Context context, final PpBeaconData beaconData) {

        // Updates the dates of the stored row with this product number (the beacon was found in
        // the store before). A missing helper or no row updated gives false.
        boolean result = false;

        // ビーコン情報をDBに格納
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    // ===データベースから取得===
                    BeaconDatabaseHolder baseDatabaseHelper = BeaconDatabaseHolder
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase writableDatabase = baseDatabaseHelper.getWritableDatabase();
                    // The only write is BeaconDao.updateDates on the beacon database. The tag
                    // database is not touched.
                    long ret = new BeaconDao(writableDatabase).updateDates(beaconData);
                    if (0 >= ret) {
                        return false;
                    }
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
     * 当端末内に保存されているビーコン情報を取得します
     *
     * @param context Context
     * @param key     ビーコンキー
     * @return ビーコン情報
     */
    public static PpBeaconData getBeaconDataByKey(Context context, String key) {

        // ビーコン情報をDBから取得・・・
        PpBeaconData result = null;
        // This is the final copy that the anonymous operation below captures.
        final String _key = key;
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                PpBeaconData retVal = null;
                // ===データベースから取得===
                try {
                    BaseDatabaseHelper beaconHelper = BeaconDatabaseHolder
                            .getInstance(context);
                    if (beaconHelper == null) {
                        return null;
                    }
                    SQLiteDatabase beaconDb = beaconHelper.getReadableDatabase();
                    // The beacon is looked up by its key rather than by product number. The tag
                    // handling that follows matches getBeaconData.
                    retVal = new BeaconDao(beaconDb).findByBeaconKey(_key);
                    // タグを取得します.
                    if (retVal != null) {
                        BaseDatabaseHelper tagHelper = BeaconDatabaseHelper
                                .getInstance(context);
                        if (tagHelper == null) {
                            return null;
                        }
                        SQLiteDatabase tagDb = tagHelper
                                .getReadableDatabase();
                        // Unlike getBeaconData, the tag key comes from the found row's productNo,
                        // since only a beacon key was passed in. For example, a key that matches a
                        // row whose productNo is P loads the tags whose _beacon_data_id is P.
                        retVal.tags = new BeaconTagDataTable(tagDb).findTags(
                                "_beacon_data_id", retVal.productNo);
                    }
                } catch (Exception e) {
                    throw e;
                }
                return retVal;
            }
        }.runWithRetry();
        if (resultObj != null) {
            result = (PpBeaconData) resultObj;
        }

        return result;

    }

    /**
     * ビーコン情報を全件削除します
     *
     * @param context
     * @return
     */
    public static boolean clearBeaconData(final Context context) {

        // Only the beacon database is emptied through BeaconDao.deleteAll. Tag rows in the other
        // database are left in place.
        if (context == null) {
            return false;
        }

        boolean result = false;
        Object resultObj =new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                try {
                    BeaconDatabaseHolder baseDatabaseHelper = BeaconDatabaseHolder
                            .getInstance(context);
                    if (baseDatabaseHelper == null) {
                        return false;
                    }
                    SQLiteDatabase writableDatabase = baseDatabaseHelper.getWritableDatabase();
                    new BeaconDao(writableDatabase).deleteAll();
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
     * データベースに登録されているビーコン情報の件数を取得します
     *
     * @param context Context
     * @return 件数
     */
    public static int countBeaconData(final Context context) {
        Object resultObj = new RetryableDbOperation() {
            @Override
            public Object execute() throws Exception {
                // Starts at -1 but is replaced by selectNum whenever the query runs. The
                // missing-helper path returns null instead.
                int count = -1;
                // ===データベースから取得===
                try {
                    BeaconDatabaseHolder baseDatabaseHelper = BeaconDatabaseHolder
                            .getInstance(context);
                    // Returning null here rather than -1 leaves the final mapping after
                    // runWithRetry to produce the -1.
                    if (baseDatabaseHelper == null) {
                        return null;
                    }
                    SQLiteDatabase readableDatabase = baseDatabaseHelper.getReadableDatabase();
                    count = new BeaconDao(readableDatabase).selectNum();
                } catch (Exception e) {
                    throw e;
                }
                return count;
            }
        }.runWithRetry();
        // A failed count (null) is reported as -1, like a count that never ran.
        return resultObj != null ? (Integer) resultObj : -1;
    }

}
