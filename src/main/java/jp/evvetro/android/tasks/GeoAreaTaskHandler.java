package jp.evvetro.android.tasks;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.location.GeofencingEvent;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import jp.evvetro.android.PPGeoAreaPolygon;
import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.PPGeoAreaResult.PPGeoAreaResultStatus;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.database.GeoAreaDao;
import jp.evvetro.android.obfuscated.database.GeoAreaLocationTable;
import jp.evvetro.android.obfuscated.database.GeoAreaTagTable;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.geosession.CircleSession;
import jp.evvetro.android.obfuscated.geosession.GeoAreaGeometry;
import jp.evvetro.android.obfuscated.geosession.PolygonSession;
import jp.evvetro.android.obfuscated.geosession.GeoAreaSessionOperator;
import jp.evvetro.android.obfuscated.sender.GeoAreaNotifier;
import jp.evvetro.android.obfuscated.provider.ProviderFactory;
import jp.evvetro.android.obfuscated.util.DateFormatter;

/**
 * Turns polygon geo-area hits into results, notifications and broadcasts, and keeps one polygon
 * session per area id.
 */
public final class GeoAreaTaskHandler extends GeoAreaTaskBase {
    /**
     * With no session, the id is a fresh random UUID, the start time is now and the elapsed time
     * is 0. With a session, its id is kept and its stored start string is parsed. The polygon part
     * is null unless the area id is non-empty and context and geoArea are non-null, and callers
     * test for that null before notifying.
     */
    private static PPGeoAreaResult createGeoAreaResult(Context context, String str, GeoArea geoArea, CircleSession circleSession, PPGeoAreaResultStatus pPGeoAreaResultStatus) {
        Date date;
        String str2;
        long j;
        Date date2 = new Date();
        if (circleSession == null) {
            String randomUUID = UUID.randomUUID().toString();
            date = date2;
            str2 = randomUUID;
            j = 0;
        } else {
            try {
                // The stored start must match this pattern to millisecond precision. A failed
                // parse leaves the start date null, and that null is used for the elapsed time and
                // for the result.
                date = DateFormatter.parseDate(circleSession.getStartTime(), "yyyy/MM/dd HH:mm:ss.SSS");
            } catch (Exception e) {
                e.getLocalizedMessage();
                date = null;
            }
            // Elapsed milliseconds from the session start to now.
            j = DateFormatter.getElapsedMillis(date2, date);
            str2 = circleSession.getSessionId();
        }
        PPGeoAreaPolygon pPGeoAreaPolygon = null;
        if (!(TextUtils.isEmpty(str) || context == null || geoArea == null)) {
            pPGeoAreaPolygon = new PPGeoAreaPolygon(str, geoArea.geoAreaName, toGeoAreaTags(geoArea.tags, pPGeoAreaResultStatus), toLocations(str, geoArea.locations));
        }
        return new PPGeoAreaResult(str2, date, date2, j, pPGeoAreaResultStatus, pPGeoAreaPolygon);
    }

    /**
     * An existing session for the area counts as inside with no geometry test. Otherwise the point
     * must pass the bounding box and then the polygon test. This never creates a session. It
     * returns without sending when the area has no vertices.
     */
    public static void checkInside(Context context, GeoArea geoArea, Location location) {
        String valueOf = String.valueOf(geoArea.geoAreaId);
        PolygonSession loadPolygonSession = GeoAreaSessionOperator.loadPolygonSession(context, String.valueOf(geoArea.geoAreaId));
        PPGeoAreaResult result = createGeoAreaResult(context, valueOf, geoArea, loadPolygonSession, PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_INSIDE);
        boolean z = true;
        if (loadPolygonSession == null) {
            double d = geoArea.southWestLat;
            double d2 = geoArea.southWestLon;
            double d3 = geoArea.northEastLat;
            double d4 = geoArea.northEastLon;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Bounds are inclusive, so a point exactly on the box edge goes on to the polygon
            // test.
            if (!(d <= latitude && d2 <= longitude && d3 >= latitude && d4 >= longitude)) {
                z = false;
            }
            if (!z) {
                z = false;
            } else {
                // This is geoArea.locations itself, so the closing point added below stays in the
                // area's list.
                List arrayList = geoArea.locations;
                if (arrayList == null || arrayList.size() == 0) {
                    return;
                }
                // Close the polygon by repeating its first point.
                arrayList.add(arrayList.get(0));
                z = GeoAreaGeometry.isInsidePolygon(arrayList, location);
            }
        }
        if (z) {
            sendInsideBroadcast(context, valueOf, result);
            GeoAreaNotifier.notifyInside(context, result);
        }
    }

    /**
     * LEFT is sent only when the result carries polygon data, but the session is deleted either
     * way. circleSession must be non-null.
     */
    private static void leaveGeoArea(Context context, GeoArea geoArea, CircleSession circleSession) {
        PPGeoAreaResult result = createGeoAreaResult(context, circleSession.getAreaId(), geoArea, circleSession, PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_LEFT);
        if (result.getPpGeoArea() != null) {
            GeoAreaNotifier.notifyLeft(context, result);
            sendLeftBroadcast(context, circleSession.getAreaId(), result);
        }
        GeoAreaSessionOperator.deletePolygonSession(context, circleSession.getSessionId());
    }

    // Ends sessions of areas that no longer contain the location, then starts a session for a newly entered area.
    public static boolean handleGeofenceEvent(Context context, GeofencingEvent geofencingEvent) {
        // With polygons disabled, no session is refreshed or ended.
        if (!AppConfigPrefs.isPolygonEnabled(context)) {
            return false;
        }
        Location triggeringLocation = geofencingEvent.getTriggeringLocation();
        List<PolygonSession> loadPolygonSessions = GeoAreaSessionOperator.loadPolygonSessions(context);
        // First pass: each stored session is checked against the triggering point. Still inside
        // refreshes it, and outside ends it.
        if (!(loadPolygonSessions == null || context == null)) {
            for (PolygonSession record : loadPolygonSessions) {
                GeoArea geoArea = record.getPolygon();
                if (geoArea != null) {
                    PolygonSession loadPolygonSession = GeoAreaSessionOperator.loadPolygonSession(context, String.valueOf(geoArea.geoAreaId));
                    if (GeoAreaGeometry.isInsidePolygon(geoArea.locations, triggeringLocation)) {
                        GeoAreaSessionOperator.updatePolygonSession(context, loadPolygonSession);
                    } else {
                        leaveGeoArea(context, geoArea, loadPolygonSession);
                    }
                }
            }
        }
        GeoAreaDao geoAreaDao = ProviderFactory.getGeoAreaDao(context);
        // A missing DAO is handled as if no area is near.
        List byLocation = geoAreaDao != null ? geoAreaDao.getByLocation(context, triggeringLocation) : null;
        if (byLocation != null && byLocation.size() != 0) {
            // tags, locations
            GeoAreaTagTable geoAreaTagTable = ProviderFactory.getGeoAreaTagTable(context);
            GeoAreaLocationTable geoAreaLocationTable = ProviderFactory.getGeoAreaLocationTable(context);
            // If either table is missing, all candidates are dropped, so no area is entered on
            // this event.
            if (geoAreaTagTable == null || geoAreaLocationTable == null) {
                byLocation = null;
            } else {
                Iterator it = byLocation.iterator();
                while (it.hasNext()) {
                    GeoArea geoArea2 = (GeoArea) it.next();
                    geoArea2.tags = geoAreaTagTable.loadTagsByAreaId(context, geoArea2.geoAreaId);
                    geoArea2.locations = geoAreaLocationTable.loadByAreaId(context, geoArea2.geoAreaId);
                }
            }
        }
        // Second pass over nearby candidates. Areas without vertices are skipped.
        if (byLocation != null && byLocation.size() > 0) {
            Iterator it2 = byLocation.iterator();
            GeoArea geoArea3;
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                geoArea3 = (GeoArea) it2.next();
                List list = geoArea3.locations;
                if (!(list == null || list.size() == 0)) {
                    PolygonSession loadPolygonSession2 = GeoAreaSessionOperator.loadPolygonSession(context, String.valueOf(geoArea3.geoAreaId));
                    // Close the polygon by repeating its first point.
                    list.add(list.get(0));
                    if (GeoAreaGeometry.isInsidePolygon(list, triggeringLocation)) {
                        // Already in a session: it is only refreshed, with no AT event, and the
                        // loop goes on.
                        if (loadPolygonSession2 != null) {
                            GeoAreaSessionOperator.updatePolygonSession(context, loadPolygonSession2);
                        } else {
                            // Once the limit is reached no session is created, but the method
                            // still returns true below.
                            if (!AppConfigManager.getInstance(context).isGeoAreaLimitReached()) {
                                String valueOf = String.valueOf(geoArea3.geoAreaId);
                                PPGeoAreaResult result = createGeoAreaResult(context, valueOf, geoArea3, null, PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_AT);
                                // Notification, broadcast, new session and count increment happen
                                // only together, and only when polygon data exists.
                                if (!(result == null || result.getPpGeoArea() == null)) {
                                    GeoAreaNotifier.notifyAt(context, result);
                                    sendAtBroadcast(context, valueOf, result);
                                    GeoAreaSessionOperator.addPolygonSession(context, valueOf, result.getGeoAreaSessionID(), result.getStartTime(), geoArea3);
                                    AppConfigManager.getInstance(context).incrementGeoAreaDetectCount();
                                }
                            }
                            // Stops at the first newly entered area, whether or not anything was
                            // sent. Later candidates, including any to be left, are not examined
                            // on this event.
                            return true;
                        }
                    } else {
                        if (loadPolygonSession2 != null) {
                            leaveGeoArea(context, geoArea3, loadPolygonSession2);
                        }
                    }
                }
            }
            // False means no new area was entered.
            return false;
        }
        return false;
    }
}
