/*
 * Detects entry into, presence inside and exit from polygon geo areas, and reports each as a
 * PPGeoAreaResult through GeoAreaNotifier and a broadcast. Polygon sessions stored by
 * GeoAreaSessionOperator and looked up by area id mark an area as entered. handleGeofenceEvent
 * first re-tests those sessions, then tests nearby areas from the database and opens a session for
 * the first newly entered one. checkInside answers an inside push for a single area, and
 * leaveGeoArea ends a session; all results are built in createGeoAreaResult.
 */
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

public final class GeoAreaTaskHandler extends GeoAreaTaskBase {
    /**
     * With no session, the result starts a new session: a random UUID, start and end both now, and
     * 0 elapsed milliseconds. With a session, its id is reused and elapsed time runs from its
     * stored start time to now. The polygon part is left null when areaId is empty or context or
     * geoArea is null, which callers test through getPpGeoArea().
     */
    private static PPGeoAreaResult createGeoAreaResult(Context context, String areaId, GeoArea geoArea, CircleSession circleSession, PPGeoAreaResultStatus status) {
        Date startDate;
        String sessionId;
        long elapsedMillis;
        Date now = new Date();
        if (circleSession == null) {
            startDate = now;
            sessionId = UUID.randomUUID().toString();
            elapsedMillis = 0;
        } else {
            try {
                startDate = DateFormatter.parseDate(circleSession.getStartTime(), "yyyy/MM/dd HH:mm:ss.SSS");
            } catch (Exception e) {
                e.getLocalizedMessage();
                startDate = null;
            }
            elapsedMillis = DateFormatter.getElapsedMillis(now, startDate);
            sessionId = circleSession.getSessionId();
        }
        PPGeoAreaPolygon polygon = null;
        if (!(TextUtils.isEmpty(areaId) || context == null || geoArea == null)) {
            polygon = new PPGeoAreaPolygon(areaId, geoArea.geoAreaName, toGeoAreaTags(geoArea.tags, status), toLocations(areaId, geoArea.locations));
        }
        return new PPGeoAreaResult(sessionId, startDate, now, elapsedMillis, status, polygon);
    }

    /**
     * Notifies only when the area is judged inside; an existing session for the area counts as
     * inside without any geometry test.
     */
    public static void checkInside(Context context, GeoArea geoArea, Location location) {
        String areaId = String.valueOf(geoArea.geoAreaId);
        PolygonSession session = GeoAreaSessionOperator.loadPolygonSession(context, String.valueOf(geoArea.geoAreaId));
        // Built before the test, so an existing session supplies the result's id and start time.
        PPGeoAreaResult result = createGeoAreaResult(context, areaId, geoArea, session, PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_INSIDE);
        boolean inside = true;
        if (session == null) {
            double southWestLat = geoArea.southWestLat;
            double southWestLon = geoArea.southWestLon;
            double northEastLat = geoArea.northEastLat;
            double northEastLon = geoArea.northEastLon;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Cheap bounding-box test first: a point outside the south-west to north-east
            // rectangle is rejected without the polygon test.
            if (!(southWestLat <= latitude && southWestLon <= longitude && northEastLat >= latitude && northEastLon >= longitude)) {
                inside = false;
            }
            if (!inside) {
                inside = false;
            } else {
                // vertices is the area's own list, so the closing point added below stays on
                // geoArea.locations.
                List vertices = geoArea.locations;
                // An area with no vertices ends the call silently, with no notification.
                if (vertices == null || vertices.size() == 0) {
                    return;
                }
                // Close the polygon by repeating its first point.
                vertices.add(vertices.get(0));
                inside = GeoAreaGeometry.isInsidePolygon(vertices, location);
            }
        }
        if (inside) {
            sendInsideBroadcast(context, areaId, result);
            GeoAreaNotifier.notifyInside(context, result);
        }
    }

    /**
     * The session is deleted even when the result has no polygon and nothing is reported.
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
        // Returns false at once when polygon areas are disabled, before touching any session.
        if (!AppConfigPrefs.isPolygonEnabled(context)) {
            return false;
        }
        Location triggeringLocation = geofencingEvent.getTriggeringLocation();
        List<PolygonSession> sessions = GeoAreaSessionOperator.loadPolygonSessions(context);
        if (!(sessions == null || context == null)) {
            // Re-tests each stored session's area against the triggering location, refreshing the
            // session if the location is still inside and ending it otherwise.
            for (PolygonSession record : sessions) {
                GeoArea geoArea = record.getPolygon();
                if (geoArea != null) {
                    PolygonSession session = GeoAreaSessionOperator.loadPolygonSession(context, String.valueOf(geoArea.geoAreaId));
                    if (GeoAreaGeometry.isInsidePolygon(geoArea.locations, triggeringLocation)) {
                        GeoAreaSessionOperator.updatePolygonSession(context, session);
                    } else {
                        leaveGeoArea(context, geoArea, session);
                    }
                }
            }
        }
        GeoAreaDao geoAreaDao = ProviderFactory.getGeoAreaDao(context);
        // A missing DAO is treated the same as having no nearby areas.
        List nearbyAreas = geoAreaDao != null ? geoAreaDao.getByLocation(context, triggeringLocation) : null;
        if (nearbyAreas != null && nearbyAreas.size() != 0) {
            // tags, locations
            GeoAreaTagTable geoAreaTagTable = ProviderFactory.getGeoAreaTagTable(context);
            GeoAreaLocationTable geoAreaLocationTable = ProviderFactory.getGeoAreaLocationTable(context);
            // If either table is missing, the candidates are dropped, since their vertices are
            // needed for the polygon test.
            if (geoAreaTagTable == null || geoAreaLocationTable == null) {
                nearbyAreas = null;
            } else {
                Iterator it = nearbyAreas.iterator();
                while (it.hasNext()) {
                    GeoArea candidate = (GeoArea) it.next();
                    candidate.tags = geoAreaTagTable.loadTagsByAreaId(context, candidate.geoAreaId);
                    candidate.locations = geoAreaLocationTable.loadByAreaId(context, candidate.geoAreaId);
                }
            }
        }
        // Returns true only on reaching an inside area that had no session, even when the geo area
        // limit blocks the new session; any later candidates are then not examined.
        if (nearbyAreas != null && nearbyAreas.size() > 0) {
            Iterator it = nearbyAreas.iterator();
            GeoArea candidate;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                candidate = (GeoArea) it.next();
                List vertices = candidate.locations;
                if (!(vertices == null || vertices.size() == 0)) {
                    PolygonSession session = GeoAreaSessionOperator.loadPolygonSession(context, String.valueOf(candidate.geoAreaId));
                    // Close the polygon by repeating its first point.
                    vertices.add(vertices.get(0));
                    if (GeoAreaGeometry.isInsidePolygon(vertices, triggeringLocation)) {
                        // Already entered, so the session is only refreshed and the loop goes on
                        // to the next candidate.
                        if (session != null) {
                            GeoAreaSessionOperator.updatePolygonSession(context, session);
                        } else {
                            // Past the detection limit no session is added and nothing is
                            // reported, but the method still returns true.
                            if (!AppConfigManager.getInstance(context).isGeoAreaLimitReached()) {
                                String areaId = String.valueOf(candidate.geoAreaId);
                                PPGeoAreaResult result = createGeoAreaResult(context, areaId, candidate, null, PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_AT);
                                if (!(result == null || result.getPpGeoArea() == null)) {
                                    GeoAreaNotifier.notifyAt(context, result);
                                    sendAtBroadcast(context, areaId, result);
                                    // Stores the id and start time of the result just reported, so
                                    // later results for this area reuse them; the detection count
                                    // checked against the limit is then raised.
                                    GeoAreaSessionOperator.addPolygonSession(context, areaId, result.getGeoAreaSessionID(), result.getStartTime(), candidate);
                                    AppConfigManager.getInstance(context).incrementGeoAreaDetectCount();
                                }
                            }
                            return true;
                        }
                    } else {
                        // An outside candidate with an open session is ended here as well.
                        if (session != null) {
                            leaveGeoArea(context, candidate, session);
                        }
                    }
                }
            }
            // Reached when no candidate was newly entered.
            return false;
        }
        return false;
    }
}
