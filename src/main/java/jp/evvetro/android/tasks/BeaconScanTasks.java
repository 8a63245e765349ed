/*
 * Turns raw beacon detections into visit events and passes them to the session logic in
 * BeaconVisitSessionTasks. Packets that fail the signature check are resolved from three parsed
 * identifiers. Packets that match are looked up by key in stored beacon data, using a ten-minute
 * in-memory cache of decrypted payload values; when decryption fails, a rate-limited online auth
 * request or sendPacket call follows. Every resolved beacon goes through the synchronized
 * processBeaconVisit, which gets the visit status from BeaconVisitTracker and routes arrival,
 * sighting or departure to the session handlers. The cache and processBeaconVisit share the class
 * lock.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.PPAppleiBeacon;
import jp.evvetro.android.PPPPBeacon;
import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.throttle.AttemptLimiter;
import jp.evvetro.android.obfuscated.bluetooth.AdvertisementParser;
import jp.evvetro.android.obfuscated.area.AreaManager;
import jp.evvetro.android.obfuscated.model.PpBeaconData;
import jp.evvetro.android.obfuscated.beacon.BeaconDataAccess;
import jp.evvetro.android.obfuscated.beacon.BeaconDataStore;
import jp.evvetro.android.obfuscated.mapper.BeaconTagMapper;
import jp.evvetro.android.obfuscated.request.BeaconAuthRequest;
import jp.evvetro.android.obfuscated.util.ConnectivityChecker;

public final class BeaconScanTasks {
    /**
     * Maps a beacon key from the advertisement to its last decrypted payload value and the time it
     * was stored; it is created lazily and read or written only under the class lock.
     */
    private static HashMap<String, CacheEntry> entryCache;

    private static long lastUpdateMillis;

    /**
     * Synchronized on the class, so the null check and creation cannot race with the synchronized
     * blocks in onAdvertisementReceived.
     */
    private static synchronized HashMap<String, CacheEntry> getEntryCache() {
        if (entryCache == null) entryCache = new HashMap<>();
        return entryCache;
    }

    /**
     * Gathers the visits the tracker collects and hands them to finishSessions, which closes the
     * stored tag sessions they belong to; it runs after each new tag visit and before the
     * active-session check.
     */
    public static void refreshSessions(Context context) {
        List<PPiBeaconVisit> visits = BeaconVisitTracker.collectVisits(context);
        BeaconVisitSessionTasks.finishSessions(context, visits);
    }

    /**
     * Resolves the beacon from its key through parseBeaconAuthResponse and processes it; rawData
     * must hold an Integer under "rssi", since the value is unboxed with no null check.
     */
    public static void onBeaconDetected(Context context, String beaconKey, HashMap<String, Object> rawData) {
        Integer rssi = (Integer) rawData.get("rssi");
        new BeaconAuthRequest(context);
        PpBeaconData beaconData = BeaconAuthRequest.parseBeaconAuthResponse(beaconKey);
        if (beaconData != null) {
            PPiBeacon ppBeacon = new PPPPBeacon(beaconData.productNo, beaconData.name, beaconData.property, 0, BeaconTagMapper.map(beaconData.tags));
            processBeaconVisit(context, ppBeacon, rssi.intValue());
        }
    }

    /**
     * Synchronized on the class, so only one detection updates visit and session state at a time.
     * A PPAppleiBeacon without a name ends visits instead of starting one: the tracker returns the
     * visits to finish, and they are closed through finishSessions.
     */
    private static synchronized void processBeaconVisit(Context context, PPiBeacon beacon, int rssi) {
        if (beacon instanceof PPAppleiBeacon && beacon.getName() == null) {
            List<PPiBeaconVisit> visits = BeaconVisitTracker.finishVisits(context, beacon.getBeaconID(), rssi, beacon);
            if (visits == null) return;
            BeaconVisitSessionTasks.finishSessions(context, visits);
        } else {
            PPiBeaconVisit visit = BeaconVisitTracker.startVisit(context, beacon.getBeaconID(), rssi, beacon);
            if (visit == null) return;
            // A visit without a status carries no event, so nothing is routed.
            if (visit.getPPiBeaconVisitStatus() == null) return;
            // Beacons with a null tag list skip session routing but still reach the limit check
            // below.
            if (beacon.getTags() != null) {
                String beaconKey = beacon.getBeaconID();
                switch (visit.getPPiBeaconVisitStatus()) {
                    case PP_IBEACON_VISIT_STATUS_ARRIVE:
                        BeaconVisitSessionTasks.handleArrival(context, beaconKey, visit);
                        break;
                    case PP_IBEACON_VISIT_STATUS_SIGHTING:
                        BeaconVisitSessionTasks.handleSighting(context, beaconKey, visit);
                        break;
                    case PP_IBEACON_VISIT_STATUS_DEPART:
                        BeaconVisitSessionTasks.handleDeparture(context, beaconKey, visit);
                }
            }
            // When AppConfigManager reports the beacon limit reached, the geo areas are refreshed
            // after this visit.
            if (AppConfigManager.getInstance(context).isBeaconLimitReached()) {
                AreaManager.getInstance().refreshGeoAreas(context);
            }
        }
    }

    public static void onAdvertisementReceived(Context context, byte[] packet, int rssi) {
        // Packets that fail the signature check are resolved from the first three parsed
        // identifiers; with fewer than three the packet is dropped.
        if (!isAppleIBeaconPacket(packet)) {
            List<String> tagIds = AdvertisementParser.parseIdentifiers(packet);
            if (tagIds == null || tagIds.size() < 3) return;
            PPiBeacon beacon = BeaconDataAccess.createBeacon(context, tagIds.get(0), tagIds.get(1), tagIds.get(2));
            processBeaconVisit(context, beacon, rssi);
        } else {
            String key = AdvertisementParser.extractBeaconId(packet);

            // Cached entries expire after ten minutes; entries without a timestamp are ignored
            CacheEntry cached;
            // Reading and expiring the entry share one lock so a concurrent put cannot interleave.
            // Example: an entry stored 601 seconds ago gives 601000 ms, which is above 600000, so
            // it is removed and the packet is treated as uncached.
            synchronized (BeaconScanTasks.class) {
                cached = getEntryCache().get(key);
                Date cacheTime = cached != null ? cached.timestamp : null;
                if (cacheTime == null) {
                    cached = null;
                } else if (new Date().getTime() - cacheTime.getTime() > 600000L) {
                    getEntryCache().remove(key);
                    cached = null;
                }
            }

            // A fresh cache hit skips decryption and rebuilds the beacon from stored data, passing
            // the cached value where onBeaconDetected passes zero.
            if (cached != null) {
                PpBeaconData beaconData = BeaconDataStore.getBeaconDataByKey(context, key);
                if (beaconData != null) {
                    PPiBeacon ppBeacon = new PPPPBeacon(beaconData.productNo, beaconData.name, beaconData.property, cached.rssi, BeaconTagMapper.map(beaconData.tags));
                    processBeaconVisit(context, ppBeacon, rssi);
                }
            } else {
                String beaconId = AdvertisementParser.extractBeaconId(packet);
                PpBeaconData beaconData = BeaconDataStore.getBeaconDataByKey(context, beaconId);
                if (beaconData != null) {
                    byte[] decrypted = null;
                    // Decryption is tried only when the stored data has a hashKey, and any
                    // exception counts as a failed decryption.
                    if (!TextUtils.isEmpty(beaconData.hashKey)) {
                        try {
                            decrypted = AdvertisementParser.decryptPayload(context, packet, beaconData);
                        } catch (Exception e) {
                            decrypted = null;
                        }
                    }
                    // A non-empty payload is cached under the packet key with the current time;
                    // this branch processes no visit itself, so the visit is reported by a later
                    // packet that hits the cache.
                    if (decrypted != null && decrypted.length != 0) {
                        int payloadValue = AdvertisementParser.getPayloadValue(decrypted);
                        Date now = new Date();
                        CacheEntry entry = new CacheEntry(now, payloadValue);
                        synchronized (BeaconScanTasks.class) {
                            getEntryCache().put(key, entry);
                        }
                    } else if (AttemptLimiter.shouldAttempt(key, System.currentTimeMillis(), true)) {
                        BeaconAuthRequest request = new BeaconAuthRequest(context);
                        // With a network the packet is authenticated online and the returned
                        // beacon is processed at once; without one the packet and its rssi go to
                        // sendPacket.
                        if (ConnectivityChecker.isNetworkAvailable(context)) {
                            BeaconAuthRequest authReq = new BeaconAuthRequest(context);
                            PpBeaconData auth = authReq.requestAuth(packet);
                            if (auth != null) {
                                PPiBeacon ppBeacon = new PPPPBeacon(auth.productNo, auth.name, auth.property, 0, BeaconTagMapper.map(auth.tags));
                                processBeaconVisit(context, ppBeacon, rssi);
                            }
                        } else {
                            request.sendPacket(packet, rssi);
                        }
                    }
                }
            }
        }
    }

    // Matches the fixed signature bytes at offsets 3 to 10 of the advertisement
    public static boolean isAppleIBeaconPacket(byte[] data) {
        // Null input and packets shorter than 11 bytes cannot hold the checked range, so they are
        // rejected.
        if (data == null || data.length < 11) return false;
        return data[3] == 3
                && data[4] == 3
                && data[5] == 15
                && data[6] == 24
                && data[7] == 23
                && data[8] == 22
                && data[9] == 15
                && data[10] == 24;
    }

    /**
     * Restores saved sessions from the tracker and passes them to saveVisits, which closes the
     * matching stored sessions and then deletes the session file.
     */
    public static void flushSessions(Context context) {
        List<PPiBeaconVisit> sessions = BeaconVisitTracker.restoreSessions(context);
        BeaconVisitSessionTasks.saveVisits(context, sessions);
    }

    /**
     * Refreshes first so finished visits are closed, then returns true only when both the
     * tracker's active session ids and the stored session ids are null or empty.
     */
    public static boolean hasNoActiveSessions(Context context) {
        refreshSessions(context);
        List<String> activeSessions = BeaconVisitTracker.getActiveSessionIds(context);
        boolean noActive = activeSessions == null || activeSessions.size() == 0;
        if (noActive) {
            List<String> storedSessions = BeaconVisitSessionTasks.loadSessionIds(context);
            boolean noStored = storedSessions == null || storedSessions.size() == 0;
            if (noStored) return true;
        }
        return false;
    }
}
