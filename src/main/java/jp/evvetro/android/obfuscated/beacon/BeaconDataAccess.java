/*
 * Static read and write helpers for beacon records and their tags, each wrapping its database work
 * in a RetryableDbOperation whose execute body runs through runWithRetry and whose Object result
 * is cast back to the caller's type. Every body first fetches the shared BeaconDatabaseHelper
 * singleton and returns null or false when it is unavailable, then builds a BeaconDataTable or
 * BeaconTagDataTable over a readable or writable database. createBeacon parses major and minor,
 * builds a bare PPAppleiBeacon and, when findBeaconData finds a stored row, rebuilds it with the
 * stored name and mapped tags. saveBeaconData writes beacons and tags in one transaction.
 */
package jp.evvetro.android.obfuscated.beacon;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import jp.evvetro.android.PPAppleiBeacon;
import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.obfuscated.database.BeaconDataTable;
import jp.evvetro.android.obfuscated.database.BeaconTagDataTable;
import jp.evvetro.android.obfuscated.database2.BeaconDatabaseHelper;
import jp.evvetro.android.obfuscated.mapper.BeaconTagMapper;
import jp.evvetro.android.obfuscated.model.BeaconData;
import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

public final class BeaconDataAccess {
    /**
     * Looks up tags whose _beacon_tag_id column equals beaconId; the result is null when the
     * helper singleton could not be created, otherwise whatever findTags returns, cast unchecked
     * to a List of BeaconTag.
     */
    public static List<BeaconTag> getBeaconTagsById(final Context context, final String beaconId) {
        return (List) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    BeaconDatabaseHelper dbHelper = BeaconDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return null;
                    }
                    return new BeaconTagDataTable(dbHelper.getReadableDatabase()).findTags("_beacon_tag_id", beaconId);
                } catch (Exception e) {
                    // Rethrown unchanged so the failure reaches runWithRetry instead of being
                    // swallowed here.
                    throw e;
                }
            }
        }.runWithRetry();
    }

    /**
     * Returns null when major or minor is not a decimal int (for example "12a" or null makes
     * Integer.valueOf throw) or when uuid is null or empty; parsing runs first, so a bad number
     * returns before the uuid is checked.
     */
    public static PPiBeacon createBeacon(Context context, String uuid, String major, String minor) {
        int intMajor;
        int intMinor;
        try {
            intMajor = Integer.valueOf(major).intValue();
            intMinor = Integer.valueOf(minor).intValue();
        } catch (Exception e) {
            return null;
        }
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        // The unnamed, untagged beacon is built first so its getBeaconID() can supply the id that
        // findBeaconData uses to match tag rows.
        PPiBeacon pPiBeacon = new PPAppleiBeacon(uuid, intMajor, intMinor, null, null);
        BeaconData beaconData = findBeaconData(context, uuid, major, minor, pPiBeacon.getBeaconID());
        if (beaconData == null) {
            return pPiBeacon;
        }
        // A fresh instance carries the stored beaconName and the tags converted by
        // BeaconTagMapper; when no row was found the bare beacon above is returned instead.
        return new PPAppleiBeacon(uuid, intMajor, intMinor, beaconData.beaconName, BeaconTagMapper.map(beaconData.tags));
    }

    /**
     * Matches the beacon row on the string forms of uuid, major and minor, then fills its tags
     * from rows whose _beacon_data_id equals id, with both tables sharing one readable handle;
     * null when no row matches or the helper is unavailable.
     */
    public static BeaconData findBeaconData(final Context context, final String uuid, final String major, final String minor, final String id) {
        return (BeaconData) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    BeaconDatabaseHelper dbHelper = BeaconDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return null;
                    }
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    BeaconData data = new BeaconDataTable(db).findBeacon(uuid, major, minor);
                    if (data != null) {
                        data.tags = new BeaconTagDataTable(db).findTags("_beacon_data_id", id);
                    }
                    return data;
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
    }

    /**
     * Reports whether BeaconDataTable.hasTable is true; a missing helper and a null result from
     * runWithRetry both collapse to false.
     */
    public static boolean hasBeaconData(final Context context) {
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    BeaconDatabaseHelper dbHelper = BeaconDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return Boolean.valueOf(false);
                    }
                    return Boolean.valueOf(new BeaconDataTable(dbHelper.getReadableDatabase()).hasTable());
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        if (result == null || !result.booleanValue()) {
            return false;
        }
        return true;
    }

    /**
     * A null context or list returns false without touching the database; an empty list still
     * opens and commits an empty transaction and returns true.
     */
    public static boolean saveBeaconData(final Context context, final List<BeaconData> dataList) {
        if (context == null || dataList == null) {
            return false;
        }
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                SQLiteDatabase db = null;
                try {
                    BeaconDatabaseHelper dbHelper = BeaconDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return Boolean.valueOf(false);
                    }
                    db = dbHelper.getWritableDatabase();
                    // Beacon rows and all tag lists are written inside one transaction, so a
                    // failure in any insert leaves none of them committed.
                    db.beginTransaction();
                    new BeaconDataTable(db).insertAll(dataList);
                    // Beacons whose tags are null are skipped; a new BeaconTagDataTable is made
                    // per beacon over the same db.
                    for (BeaconData data : dataList) {
                        if (data.tags != null) {
                            new BeaconTagDataTable(db).insertTags(data.tags);
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    throw e;
                } finally {
                    // endTransaction in finally commits only if setTransactionSuccessful was
                    // reached and rolls back otherwise; db is still null when the helper is
                    // missing, because that return happens before beginTransaction.
                    if (db != null) {
                        db.endTransaction();
                    }
                }
                return Boolean.valueOf(true);
            }
        }.runWithRetry();
        return result != null && result.booleanValue();
    }

    /**
     * Returns true once BeaconDataTable.deleteAll completes; SQLException and every other
     * exception are rethrown unchanged to runWithRetry.
     */
    public static boolean deleteAllBeaconData(final Context context) {
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    BeaconDatabaseHelper dbHelper = BeaconDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return Boolean.valueOf(false);
                    }
                    new BeaconDataTable(dbHelper.getWritableDatabase()).deleteAll();
                    return Boolean.valueOf(true);
                } catch (SQLException e) {
                    throw e;
                } catch (Exception e2) {
                    throw e2;
                }
            }
        }.runWithRetry();
        return result != null && result.booleanValue();
    }

    /**
     * Removes tag rows through BeaconTagDataTable.deleteByKind with the given kind; true only
     * means the call returned without throwing.
     */
    public static boolean deleteBeaconTag(final Context context, final String kind) {
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    BeaconDatabaseHelper dbHelper = BeaconDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return Boolean.valueOf(false);
                    }
                    new BeaconTagDataTable(dbHelper.getWritableDatabase()).deleteByKind(kind);
                    return Boolean.valueOf(true);
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        return result != null && result.booleanValue();
    }

    /**
     * Returns the list selectAll yields, cast unchecked, or null when the helper is unavailable.
     */
    public static List<BeaconData> getAllBeaconData(final Context context) {
        return (List) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                try {
                    BeaconDatabaseHelper dbHelper = BeaconDatabaseHelper.getInstance(context);
                    if (dbHelper == null) {
                        return null;
                    }
                    return new BeaconDataTable(dbHelper.getWritableDatabase()).selectAll();
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
    }
}
