/*
 * Keeps the geofence set in line with the device position. reStartGeoAreaMonitoring and
 * updateGeoArea fetch areas for a location from GeoAreaSource, keep that location in lastLocation,
 * emit a debug broadcast and hand the areas to LocationServicesManager. reStartGeoAreaMonitoring
 * skips the fetch unless a refresh is due. pushGeoAreaInside sends each area from an inside-push
 * list to the circle or the polygon handler; every other public entry point first checks that the
 * location module is available.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.FlagStore;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.geosession.GeoAreaSessionOperator;
import jp.evvetro.android.obfuscated.geosession.LocationServicesManager;
import jp.evvetro.android.obfuscated.request.InsidePushListRequest;
import jp.evvetro.android.obfuscated.response.GeoAreaList;
import jp.evvetro.android.obfuscated.beacon.GeoAreaSource;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.LocationUtil;

public final class GeoAreaMonitorTask {
    /**
     * Location of the last area fetch, shared by both refresh paths and compared with the next
     * location to decide whether a new fetch is due.
     */
    private static Location lastLocation;

    public static void reset(Context context) {
        if (LocationUtil.isLocationModuleAvailable(context)) {
            LocationServicesManager.getInstance(context).stopGeofencing();
            GeoAreaSessionOperator.clearSessionFiles(context);
        }
    }

    public static void reStartGeoAreaMonitoring(Context context, Location location, boolean forceUpdateFlag, boolean isResetGeoMonitoring) {
        if (LocationUtil.isLocationModuleAvailable(context)) {
            boolean isForceReGeoArea;
            long lastFixTime;
            boolean isDestanceChanged;
            boolean isTimeOver;
            String logMessage = "[PPGeoAreaTask][reStartGeoAreaMonitoring] forceUpdateFlag:" + forceUpdateFlag + ", isResetGeoMonitoring:" + isResetGeoMonitoring + ", location:" + location;
            // A forced refresh, or an empty geofence set, always refetches.
            if (forceUpdateFlag || !LocationServicesManager.getInstance(context).hasGeofences()) {
                isForceReGeoArea = true;
            } else if (location == null || lastLocation == null) {
                isForceReGeoArea = true;
            } else {
                lastFixTime = lastLocation.getTime();
                // 43200 seconds is 12 hours, so a previous fix taken 13 hours ago makes isTimeOver
                // true; a fix time of 0 or less never does.
                isTimeOver = lastFixTime > 0 && new Date().getTime() - lastFixTime > TimeUnit.SECONDS.toMillis(43200);
                // Staying within 3000 of the last fetch point, in the units LocationUtil uses,
                // counts as no movement.
                if (LocationUtil.isWithinDistance(location.getLatitude(), location.getLongitude(), lastLocation.getLatitude(), lastLocation.getLongitude(), 3000)) {
                    isDestanceChanged = false;
                } else {
                    isDestanceChanged = true;
                }
                if (isTimeOver || isDestanceChanged) {
                    isForceReGeoArea = true;
                } else {
                    isForceReGeoArea = false;
                }
            }
            if (isForceReGeoArea) {
                List<GeoArea> geoAreas = GeoAreaSource.getGeoAreas(context, location);
                // Set before the geofences are replaced, so the next call measures distance from
                // this point.
                lastLocation = location;
                sendGeoAreaBroadcast(context, geoAreas, location);
                LocationServicesManager.getInstance(context).updateGeofenceAreas(geoAreas);
            }
            // Runs whether or not the areas were refetched.
            if (isResetGeoMonitoring) {
                LocationServicesManager.getInstance(context).updateLocation(location);
            }
        }
    }

    public static void pushGeoAreaInside(Context context, String receiptHandle, Location location) {
        if (context != null && !TextUtils.isEmpty(receiptHandle)) {
            GeoAreaList insidePushList = new InsidePushListRequest(context, receiptHandle).fetchInsidePushList();
            if (insidePushList == null) {
                return;
            }
            boolean isPolygonEnabled = AppConfigPrefs.isPolygonEnabled(context);
            // shapeType 1 goes to GeoAreaEventHandler; any other shape is checked as a polygon,
            // and only when polygons are enabled in the app config.
            for (GeoArea geoArea : insidePushList.areas) {
                try {
                    if (1 == geoArea.shapeType) {
                        GeoAreaEventHandler.handleInside(context, geoArea, location);
                    } else if (isPolygonEnabled) {
                        GeoAreaTaskHandler.checkInside(context, geoArea, location);
                    }
                } catch (Exception e) {
                    String logMessage = "[PPGeoAreaTask][geoInsidePush] inside error. : " + e.getMessage();
                }
            }
        }
    }

    private static void sendGeoAreaBroadcast(Context context, List<GeoArea> listGeoArea, Location location) {
        // Sent only when the debug geo area flag is set; setPackage keeps the broadcast inside
        // this app, and any failure is dropped.
        if (context != null && AppMetaFlags.isDebugGeoArea(context)) {
            try {
                Intent intent = new Intent();
                intent.setAction("jp.evvetro.location.android.PP_GEO_AREA_ACTION");
                intent.putExtra("pp_geo_area_location_list", location);
                intent.putExtra("pp_geo_area_list", (Serializable) listGeoArea);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns false only when the location module is unavailable; polling is restarted even when
     * FlagStore disables the area refresh.
     */
    public static boolean updateGeoArea(Context context, Location location) {
        if (!LocationUtil.isLocationModuleAvailable(context)) {
            return false;
        }
        if (FlagStore.isEnabled(context)) {
            List<GeoArea> geoAreas = GeoAreaSource.getGeoAreas(context, location);
            lastLocation = location;
            sendGeoAreaBroadcast(context, geoAreas, location);
            LocationServicesManager.getInstance(context).updateGeofenceAreas(geoAreas);
        }
        LocationServicesManager.getInstance(context).restartPolling();
        return true;
    }
}
