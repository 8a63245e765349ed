/*
 * Runs geo-area and session database reads and writes for callers that only want a plain result.
 * Each public method wraps one piece of work in an anonymous RetryableDbOperation. Its execute
 * gets a helper singleton, opens a readable or writable database and delegates to GeoAreaQuery or
 * SessionQuery. The method then calls runWithRetry and casts the returned Object back to the
 * expected type, and exceptions inside execute are rethrown so runWithRetry sees them. Area data
 * comes from WifiDatabaseHelper and session data from SessionDatabaseHelper; saveAreas is the one
 * method that uses both, inserting areas and then deleting the sessions of each inserted area.
 */
package jp.evvetro.android.obfuscated.beacon;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.obfuscated.database.GeoAreaQuery;
import jp.evvetro.android.obfuscated.database.SessionQuery;
import jp.evvetro.android.obfuscated.database2.SessionDatabaseHelper;
import jp.evvetro.android.obfuscated.database2.WifiDatabaseHelper;
import jp.evvetro.android.obfuscated.model.GeoAreaRecord;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

/**
 * Static helpers that run each geo-area or session database call through RetryableDbOperation. An
 * unavailable WifiDatabaseHelper (SessionDatabaseHelper for sessions) or a null retry result
 * becomes the method's neutral value (0, false or null).
 */
public final class GeoAreaDbOps {
    /**
     * Counts stored areas around a point by building one list of (low, high) pairs per axis and
     * handing both lists to GeoAreaQuery.countInRanges. Each axis gets a lower half running from
     * the point down and an upper half running from the point up. A half that runs past a pole or
     * past ±180 is replaced by two pairs, so each list holds two to four pairs.
     */
    public static long countAreasInRegion(final Context context, double latitude, double longitude, double latitudeRange, double longitudeRange) {
        final ArrayList latitudeRanges = new ArrayList();
        // Below -90 the lower half becomes two pairs that both start at -90: one ends at -180 -
        // minLatitude, the overshoot reflected back over the pole, and one ends at the point. For
        // example, latitude -88 with range 5 gives minLatitude -93 and the pairs (-90,-87) and
        // (-90,-88).
        double minLatitude = latitude - latitudeRange;
        if (minLatitude < -90.0d) {
            latitudeRanges.add(new Pair(Double.valueOf(-90.0d), Double.valueOf(-180.0d - minLatitude)));
            latitudeRanges.add(new Pair(Double.valueOf(-90.0d), Double.valueOf(latitude)));
        } else {
            latitudeRanges.add(new Pair(Double.valueOf(minLatitude), Double.valueOf(latitude)));
        }
        double maxLatitude = latitude + latitudeRange;
        // Above 90 the upper half is split the same way at the north pole: latitude 88 with range
        // 5 gives maxLatitude 93 and the pairs (88,90) and the reflected (87,90), while the lower
        // half stays (83,88).
        if (maxLatitude > 90.0d) {
            latitudeRanges.add(new Pair(Double.valueOf(latitude), Double.valueOf(90.0d)));
            latitudeRanges.add(new Pair(Double.valueOf(180.0d - maxLatitude), Double.valueOf(90.0d)));
        } else {
            latitudeRanges.add(new Pair(Double.valueOf(latitude), Double.valueOf(maxLatitude)));
        }
        final ArrayList longitudeRanges = new ArrayList();
        double minLongitude = longitude - longitudeRange;
        // Longitude wraps instead of reflecting: longitude -175 with range 10 gives minLongitude
        // -185, stored as (175,180) after adding 360, plus (-180,-175).
        if (minLongitude < -180.0d) {
            longitudeRanges.add(new Pair(Double.valueOf(minLongitude + 360.0d), Double.valueOf(180.0d)));
            longitudeRanges.add(new Pair(Double.valueOf(-180.0d), Double.valueOf(longitude)));
        } else {
            longitudeRanges.add(new Pair(Double.valueOf(minLongitude), Double.valueOf(longitude)));
        }
        double maxLongitude = longitude + longitudeRange;
        // Past 180 the upper half wraps to the west: longitude 175 with range 10 gives
        // maxLongitude 185 and the pairs (-180,-175) and (175,180), next to the lower half
        // (165,175).
        if (maxLongitude > 180.0d) {
            longitudeRanges.add(new Pair(Double.valueOf(-180.0d), Double.valueOf(maxLongitude - 360.0d)));
            longitudeRanges.add(new Pair(Double.valueOf(longitude), Double.valueOf(180.0d)));
        } else {
            longitudeRanges.add(new Pair(Double.valueOf(longitude), Double.valueOf(maxLongitude)));
        }
        Long result = (Long) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                try {
                    SQLiteDatabase readableDatabase;
                    WifiDatabaseHelper instance = WifiDatabaseHelper.getInstance(context);
                    if (instance == null) {
                        return 0L;
                    }
                    readableDatabase = instance.getReadableDatabase();
                    return new GeoAreaQuery(readableDatabase).countInRanges(latitudeRanges, longitudeRanges);
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        if (result != null) {
            return result;
        }
        return 0L;
    }

    /**
     * Looks up the area name stored for a session ID through SessionQuery.getAreaName. A null
     * session ID or context returns null before any database access, and so does a missing
     * SessionDatabaseHelper. A null retry result is passed back as null, with no substitute value.
     */
    public static String getAreaNameById(final Context context, final String sessionId) {
        if (sessionId == null || context == null) {
            return null;
        }
        return (String) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                try {
                    SQLiteDatabase readableDatabase;
                    SessionDatabaseHelper instance = SessionDatabaseHelper.getInstance(context);
                    if (instance == null) {
                        return null;
                    }
                    readableDatabase = instance.getReadableDatabase();
                    return new SessionQuery(readableDatabase).getAreaName(sessionId);
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
    }

    /**
     * Reports whether GeoAreaQuery.hasAny finds rows. A false answer and a null retry result both
     * give false, so false does not tell an empty table apart from an unreachable database.
     */
    public static boolean hasAreas(final Context context) {
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                try {
                    SQLiteDatabase readableDatabase;
                    WifiDatabaseHelper instance = WifiDatabaseHelper.getInstance(context);
                    if (instance == null) {
                        return false;
                    }
                    readableDatabase = instance.getReadableDatabase();
                    return Boolean.valueOf(new GeoAreaQuery(readableDatabase).hasAny());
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
     * Inserts the given area records and removes the stored sessions of each one, returning true
     * only when execute reached setTransactionSuccessful. A null context or list returns false
     * without opening a database. An empty list still goes through insertAreas and commits with no
     * session deletions.
     */
    public static boolean saveAreas(final Context context, final List<GeoAreaRecord> list) {
        if (context == null || list == null) {
            return false;
        }
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                // Declared outside the try so the finally block can end the transaction; it stays
                // null when the helper is missing, and then no endTransaction is attempted.
                SQLiteDatabase writableDatabase = null;
                try {
                    WifiDatabaseHelper instance = WifiDatabaseHelper.getInstance(context);
                    if (instance == null) {
                        return false;
                    }
                    writableDatabase = instance.getWritableDatabase();
                    // The areas are inserted in one transaction, committed only after their
                    // sessions are deleted; if a step throws, endTransaction rolls the insert back.
                    writableDatabase.beginTransaction();

                    GeoAreaQuery areaQuery = new GeoAreaQuery(writableDatabase);
                    areaQuery.insertAreas(list);

                    // Every area in the list also loses its stored sessions, which live in the
                    // session database. A new SessionQuery is built for each record.
                    SessionDatabaseHelper sessionHelper = SessionDatabaseHelper.getInstance(context);
                    // Returning false here skips setTransactionSuccessful, so the endTransaction
                    // in finally rolls back the areas already inserted above.
                    if (sessionHelper == null) {
                        return false;
                    }
                    for (GeoAreaRecord record : list) {
                        // The deletes run on the database taken from sessionHelper, not through
                        // writableDatabase, on which the transaction was begun.
                        new SessionQuery(sessionHelper.getWritableDatabase()).deleteSessionsForArea(record.id);
                    }

                    writableDatabase.setTransactionSuccessful();
                    return true;
                } catch (Exception ex) {
                    // The exception leaves only after finally has ended the transaction, which
                    // without setTransactionSuccessful rolls it back, so any later call of execute
                    // begins its own transaction.
                    throw ex;
                } finally {
                    if (writableDatabase != null) {
                        writableDatabase.endTransaction();
                    }
                }
            }
        }.runWithRetry();
        if (result == null || !result.booleanValue()) {
            return false;
        }
        return true;
    }

    /**
     * Returns the map built by GeoAreaQuery.queryByIds for the given IDs. A null list or context
     * gives null, and an empty list gives a new empty map without touching the database. A missing
     * helper or a null retry result also gives null, so callers must handle null as well as an
     * empty map.
     */
    public static HashMap<String, GeoAreaRecord> loadAreasByIds(final Context context, final List<String> list) {
        if (list == null || context == null) {
            return null;
        }
        if (list.size() == 0) {
            return new HashMap<>();
        }
        return (HashMap) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                try {
                    SQLiteDatabase readableDatabase;
                    HashMap geoAreaMap = new HashMap();
                    WifiDatabaseHelper instance = WifiDatabaseHelper.getInstance(context);
                    if (instance == null) {
                        return null;
                    }
                    readableDatabase = instance.getReadableDatabase();
                    return new GeoAreaQuery(readableDatabase).queryByIds(list);
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
    }

    /**
     * Calls GeoAreaQuery.deleteAll on the writable area database and returns true once it returns;
     * nothing here touches the session database, which clearSessions covers.
     */
    public static boolean clearAreas(final Context context) {
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                SQLiteDatabase writableDatabase;
                try {
                    WifiDatabaseHelper instance = WifiDatabaseHelper.getInstance(context);
                    if (instance == null) {
                        return false;
                    }
                    writableDatabase = instance.getWritableDatabase();
                    new GeoAreaQuery(writableDatabase).deleteAll();
                    return true;
                } catch (SQLException e) {
                    throw e;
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
     * Same guards and null results as loadAreasByIds, but delegates to GeoAreaQuery.queryByKeys
     * instead.
     */
    public static HashMap<String, GeoAreaRecord> loadAreaMapByKeys(final Context context, final List<String> list) {
        if (list == null || context == null) {
            return null;
        }
        if (list.size() == 0) {
            return new HashMap<>();
        }
        return (HashMap) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                try {
                    SQLiteDatabase readableDatabase;
                    HashMap geoAreaMap = new HashMap();
                    WifiDatabaseHelper instance = WifiDatabaseHelper.getInstance(context);
                    if (instance == null) {
                        return null;
                    }
                    readableDatabase = instance.getReadableDatabase();
                    return new GeoAreaQuery(readableDatabase).queryByKeys(list);
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
    }

    /**
     * Calls SessionQuery.deleteAll on the writable session database, returning true once it
     * returns and false for a missing SessionDatabaseHelper or a null retry result.
     */
    public static boolean clearSessions(final Context context) {
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                SQLiteDatabase writableDatabase;
                try {
                    SessionDatabaseHelper instance = SessionDatabaseHelper.getInstance(context);
                    if (instance == null) {
                        return false;
                    }
                    writableDatabase = instance.getWritableDatabase();
                    new SessionQuery(writableDatabase).deleteAll();
                    return true;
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
     * Returns GeoAreaQuery.count for the area database with no range lists; a missing helper and a
     * null retry result both read as 0.
     */
    public static long countAreaRecords(final Context context) {
        Long result = (Long) new RetryableDbOperation() {
            @Override
            public final Object execute() {
                try {
                    SQLiteDatabase readableDatabase;
                    WifiDatabaseHelper instance = WifiDatabaseHelper.getInstance(context);
                    if (instance == null) {
                        return 0L;
                    }
                    readableDatabase = instance.getReadableDatabase();
                    return new GeoAreaQuery(readableDatabase).count();
                } catch (Exception e) {
                    throw e;
                }
            }
        }.runWithRetry();
        if (result != null) {
            return result;
        }
        return 0L;
    }

}
