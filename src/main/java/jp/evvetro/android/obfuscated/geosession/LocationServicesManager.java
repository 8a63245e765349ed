/*
 * Keeps one process-wide manager that drives the fused location provider and the geofencing API
 * for geo-area tracking. Location updates go to PPScheduleReceiver through a broadcast
 * PendingIntent every five minutes. They are restarted only when forced, when the last request is
 * stale or when the device has moved far from the last saved point; otherwise only the ring of
 * polygon geofences around the current point is rebuilt. Area geofences come from a GeoArea list,
 * are cached in memory and are persisted by ID so stale ones can be removed on the next update.
 * Saved coordinates, the last request time and the last polygon add time are shared state read by
 * the restart and throttle checks.
 */
package jp.evvetro.android.obfuscated.geosession;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.evvetro.android.geoarea.receiver.PPGeoAreaReceiver;
import jp.evvetro.android.obfuscated.area.AreaManager;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.model.AreaLocation;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.FlagStore;
import jp.evvetro.android.obfuscated.prefs.GeofenceSupport;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.LocationUtil;
import jp.evvetro.android.tasks.AppConfigManager;
import jp.evvetro.android.tasks.GeoAreaMonitorTask;
import jp.evvetro.android.tasks.PPScheduleReceiver;

public final class LocationServicesManager {
    /**
     * Created on the first getInstance call and never replaced, so the Context given then is the
     * one every later call uses.
     */
    private static LocationServicesManager instance;
    /**
     * Built lazily on the first polling restart and reused for every later request.
     */
    private LocationRequest locationRequest = null;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Stays null while Play services are reported unavailable; each method that needs a client
     * calls initClients again, so a later call can still create it.
     */
    private GeofencingClient geofencingClient;
    Context context = null;
    /**
     * Cache of area geofences built by updateGeofenceAreas, capped at 90. Polygon geofences are
     * never stored here, so hasGeofences and hasGeofence see only area geofences.
     */
    private List<Geofence> geofences = new ArrayList();
    /**
     * Set true right after a location request is issued, not when it completes, and reset by
     * removeLocationUpdates; updateLocationPolling reads it to avoid a second request.
     */
    private boolean locationUpdatesActive = false;
    /**
     * Milliseconds of the last successful polygon add, 0 meaning none yet; it is only written by
     * the addGeofences callback when updateAddTime is true, and setPolygonGeofence reads it as a
     * throttle.
     */
    private long lastGeofenceAddTime = 0;

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static synchronized LocationServicesManager getInstance(Context context) {
        LocationServicesManager locationServicesManager;
        synchronized (LocationServicesManager.class) {
            if (instance == null) {
                instance = new LocationServicesManager(context);
            }
            locationServicesManager = instance;
        }
        return locationServicesManager;
    }

    private LocationServicesManager(Context context) {
        this.geofencingClient = null;
        this.fusedLocationClient = null;
        if (this.context == null) {
            this.context = context;
        }
        initClients();
    }

    /**
     * Fills in only the clients that are still missing, so repeated calls keep existing ones; the
     * fused client is created regardless of the Play services check.
     */
    private void initClients() {
        Context context = this.context;
        if (context == null) {
            return;
        }
        if (AppStateUtil.isPlayServicesAvailable(context) && this.geofencingClient == null) {
            this.geofencingClient = LocationServices.getGeofencingClient(this.context);
        }
        if (this.fusedLocationClient == null) {
            this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this.context);
        }
    }

    /**
     * Removal finds the earlier request only through an equal PendingIntent, so requesting and
     * removing both build it here with the same action, package and request code -555; 134217728
     * is FLAG_UPDATE_CURRENT.
     */
    private PendingIntent getScheduleIntent() {
        Intent intent = new Intent(this.context, (Class<?>) PPScheduleReceiver.class);
        intent.setAction("jp.pp.android.location.changed");
        intent.setPackage(this.context.getPackageName());
        return PendingIntent.getBroadcast(this.context, -555, intent, 134217728);
    }

    /**
     * Shared path for restartPolling (forced, no location) and updateLocation. A restart first
     * removes the current request, then issues a new one at balanced-power priority (102) with a
     * 300000 ms (five minute) interval and fastest interval.
     */
    private void updateLocationPolling(boolean forceRestart, Location location) {
        // Without a forced restart and with recent polling near this spot, only the polygon geofences are refreshed
        if (!forceRestart && !isRestartPollingEnable(location)) {
            setPolygonGeofence(location);
            return;
        }
        removeLocationUpdates();
        // removeLocationUpdates clears the flag only after it reaches the remove call, so the flag
        // is still true here when the fused client was missing or removal threw; then no second
        // request is made.
        if (this.locationUpdatesActive) {
            return;
        }
        try {
            initClients();
            FusedLocationProviderClient fusedLocationProviderClient = this.fusedLocationClient;
            if (fusedLocationProviderClient == null) {
                return;
            }
            if (this.locationRequest == null) {
                this.locationRequest = LocationRequest.create();
                this.locationRequest.setPriority(102);
                this.locationRequest.setInterval(300000L);
                this.locationRequest.setFastestInterval(300000L);
            }
            fusedLocationProviderClient.requestLocationUpdates(this.locationRequest, getScheduleIntent()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    // A successful request stamps the current time, which isRestartPollingEnable
                    // compares against its 30-minute window.
                    if (task.isSuccessful()) {
                        PrefsStore.putLong(LocationServicesManager.this.context, "pp_logs_data", "request_location_updates_time_key", new Date().getTime());
                        return;
                    }
                    Exception exception = task.getException();
                    if (exception != null) {
                        "[PPLocationServicesManager][updateLastKnownLocation][onComplete] 位置情報更新 接続失敗:".concat(String.valueOf(exception.getLocalizedMessage()));
                        ErrorLogger.logError(LocationServicesManager.this.context, ExceptionFormatter.format(exception));
                    }
                }
            });
            // Set once the request is sent; a failure reported later in the callback does not
            // reset it.
            this.locationUpdatesActive = true;
        } catch (IllegalStateException e) {
            new StringBuilder().append("IllegalStateException").append(e.getMessage());
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e));
        } catch (NullPointerException e2) {
            e2.getMessage();
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e2));
        } catch (SecurityException e3) {
            new StringBuilder().append("SecurityException").append(e3.getMessage());
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e3));
        } catch (Exception e4) {
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e4));
        }
    }

    // Polling restarts when the last request is unknown or older than 30 minutes, or the location moved beyond 3000
    private boolean isRestartPollingEnable(Location location) {
        // A missing location counts as needing a restart.
        if (location == null) {
            return true;
        }
        long time = new Date().getTime();
        long lastRequestTime = PrefsStore.getLong(this.context, "pp_logs_data", "request_location_updates_time_key");
        boolean restartNeeded = true;
        // Example: last request at 1,000,000 and now 2,000,000 gives 1,000,000 + 1,800,000 =
        // 2,800,000, not below now, so time alone asks for no restart; a stored 0 or a stored time
        // later than now forces one.
        if (0 == lastRequestTime || time < lastRequestTime || lastRequestTime + 1800000 < time) {
            restartNeeded = true;
        } else {
            restartNeeded = false;
        }
        // saveLocation stores the coordinates as raw double bits in long slots, so they are
        // decoded the same way here.
        double lastLatitude = Double.longBitsToDouble(PrefsStore.getLong(this.context, "pp_logs_data", "geo_area_location_latitude_key"));
        double lastLongitude = Double.longBitsToDouble(PrefsStore.getLong(this.context, "pp_logs_data", "geo_area_location_longitude_key"));
        StringBuilder sb = new StringBuilder("[PPLocationServicesManager][isRestartPollingEnable] changedLocation: ");
        sb.append(location.getLatitude());
        sb.append(", ");
        sb.append(location.getLongitude());
        sb.append(", lastLocation: ");
        sb.append(lastLatitude);
        sb.append(", ");
        sb.append(lastLongitude);
        // Non-short-circuit OR: the distance test always runs, and either a stale request or a
        // move out of range is enough to restart.
        return restartNeeded | (!LocationUtil.isWithinDistance(location.getLatitude(), location.getLongitude(), lastLatitude, lastLongitude, 3000));
    }

    private void removeLocationUpdates() {
        try {
            initClients();
            FusedLocationProviderClient fusedLocationProviderClient = this.fusedLocationClient;
            if (fusedLocationProviderClient == null) {
                return;
            }
            fusedLocationProviderClient.removeLocationUpdates(getScheduleIntent()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        return;
                    }
                    Exception exception = task.getException();
                    if (exception != null) {
                        "[PPLocationServicesManager][removeLocationUpdates][onComplete] 位置情報更新解除 接続失敗:".concat(String.valueOf(exception.getLocalizedMessage()));
                    }
                }
            });
            // Cleared as soon as removal is issued, before its task completes, which lets
            // updateLocationPolling go on to request again.
            this.locationUpdatesActive = false;
        } catch (IllegalStateException e) {
            new StringBuilder().append("IllegalStateException").append(e.getMessage());
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e));
        } catch (SecurityException e5) {
            new StringBuilder().append("SecurityException").append(e5.getMessage());
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e5));
        } catch (Exception e6) {
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e6));
        }
    }

    /**
     * Forces a fresh location request whatever the last request time or position.
     */
    public final void restartPolling() {
        if (this.context == null) {
            return;
        }
        updateLocationPolling(true, null);
    }

    /**
     * Restarts polling only when needed; otherwise refreshes the polygon geofences around the
     * given location, subject to their 30-second throttle.
     */
    public final void updateLocation(Location location) {
        if (this.context == null) {
            return;
        }
        updateLocationPolling(false, location);
    }

    /**
     * Replaces the area geofences with those built from geoAreas. A null or empty list returns at
     * once and leaves both the registered geofences and the stored IDs as they were.
     */
    public final void updateGeofenceAreas(List<GeoArea> geoAreas) {
        if (geoAreas == null || geoAreas.size() == 0) {
            return;
        }
        // Stored IDs with no matching geoAreaId in the new list are collected for removal; e.g.
        // stored "1", "2", "5" against areas 1 and 3 gives stale "2" and "5".
        List<String> staleIds = new ArrayList<>();
        Iterator<String> it = FlagStore.loadGeofenceIds(this.context).iterator();
        while (true) {
            boolean notFound = true;
            if (!it.hasNext()) {
                break;
            }
            String storedId = it.next();
            Iterator<GeoArea> areaIterator = geoAreas.iterator();
            while (true) {
                if (!areaIterator.hasNext()) {
                    break;
                }
                GeoArea area = areaIterator.next();
                if (area != null && storedId.equals(String.valueOf(area.geoAreaId))) {
                    notFound = false;
                    break;
                }
            }
            if (notFound) {
                staleIds.add(storedId);
            }
        }
        removeGeofences(staleIds);
        clearGeofenceList();
        // IDs to persist; each is added before its geofence is built, so an area whose build fails
        // is still recorded.
        ArrayList areaIds = new ArrayList();
        for (GeoArea geoArea : geoAreas) {
            if (geoArea != null && geoArea.locations != null && geoArea.locations.size() != 0) {
                // Stops at 90 cached geofences; duplicates and failed builds do not count toward
                // the cap.
                if (90 == this.geofences.size()) {
                    break;
                }
                // Only the first location of each area is used, as the circle's center and radius.
                AreaLocation areaLocation = geoArea.locations.get(0);
                String areaId = String.valueOf(geoArea.geoAreaId);
                // The area ID goes into the provider field because buildGeofence uses the provider
                // as the request ID.
                Location location = new Location(areaId);
                location.setLatitude(areaLocation.latitude);
                location.setLongitude(areaLocation.longitude);
                areaIds.add(areaId);
                try {
                    Geofence geofence = buildGeofence(location, areaLocation.radius);
                    // When two areas share a geoAreaId, only the first geofence is kept.
                    if (geofence.getRequestId() != null && !hasGeofence(geofence.getRequestId())) {
                        this.geofences.add(geofence);
                    }
                } catch (IllegalArgumentException e) {
                    ErrorLogger.logError(this.context, ExceptionFormatter.format(e));
                }
            }
        }
        // Persisting the new IDs lets the next call work out which ones became stale.
        FlagStore.saveGeofenceIds(this.context, areaIds);
        areaIds.clear();
        // Passes false so area registration leaves the polygon throttle time untouched.
        addGeofences(this.geofences, false);
    }

    /**
     * With add true, registers polygon geofences around the best known location with no throttle
     * and no prior removal; with false, removes only the seven polygon IDs and keeps area
     * geofences. Nothing happens while location mode is off.
     */
    public final void updateGeofences(boolean add) {
        if (this.context == null || !AppStateUtil.isLocationModeOn(this.context)) {
            return;
        }
        if (add) {
            Location bestLocation = LocationUtil.getBestLocation(this.context);
            if (bestLocation != null) {
                addGeofences(createPolygonGeofences(bestLocation), true);
                return;
            }
            return;
        }
        removeGeofences(getGeofenceIds());
    }

    /**
     * Removes every geofence registered through the shared geofence PendingIntent, area and
     * polygon alike, then clears the cache and the stored circle list.
     */
    public final void stopGeofencing() {
        if (this.context == null) {
            return;
        }
        try {
            initClients();
            GeofencingClient geofencingClient = this.geofencingClient;
            if (geofencingClient != null) {
                geofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public final void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            return;
                        }
                        Exception exception = task.getException();
                        if (exception != null) {
                            "[PPLocationServicesManager][removeAllGeofencesFromGeofencingApi][onComplete] ジオ全解除 失敗:".concat(String.valueOf(exception.getLocalizedMessage()));
                        }
                    }
                });
            }
        } catch (NullPointerException e) {
            new StringBuilder().append("NullPointerException").append(e.getMessage());
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e));
        } catch (IllegalStateException e2) {
            new StringBuilder().append("IllegalStateException").append(e2.getMessage());
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e2));
        } catch (SecurityException e3) {
            new StringBuilder().append("SecurityException").append(e3.getMessage());
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e3));
        } catch (Exception e4) {
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e4));
        }
        clearGeofenceList();
        PrefsStore.remove(this.context, "pp_geo_data", "pp_circle_geo_list");
        // Location polling is stopped too when the app is foreground-only or background use is not
        // allowed; otherwise this method leaves it running.
        if (AppStateUtil.isForegroundOnly(this.context) || !AppStateUtil.isBackgroundAllowed(this.context)) {
            removeLocationUpdates();
        }
    }

    /**
     * Stores the location before any geofencing gate, so isRestartPollingEnable sees it even when
     * geofencing is off. The location must be non-null, since it is dereferenced without a check.
     */
    public final void saveLocation(Location location) {
        if (this.context == null) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // doubleToRawLongBits keeps the exact bits so a long preference slot can hold the double.
        PrefsStore.putLong(this.context, "pp_logs_data", "geo_area_location_latitude_key", Double.doubleToRawLongBits(latitude));
        PrefsStore.putLong(this.context, "pp_logs_data", "geo_area_location_longitude_key", Double.doubleToRawLongBits(longitude));
        if (!AppStateUtil.isPlayServicesAvailable(this.context)) {
            return;
        }
        if (!FlagStore.isGeofenceEnabled(this.context)) {
            return;
        }
        // When the geo-area limit is reached, the areas are reloaded instead of building polygon
        // geofences, and only if location mode is on.
        if (AppConfigManager.getInstance(this.context).isGeoAreaLimitReached()) {
            if (AppStateUtil.isLocationModeOn(this.context)) {
                AreaManager.getInstance().reloadAreas(this.context);
                return;
            }
            return;
        }
        setPolygonGeofence(location);
    }

    /**
     * Reflects only the cached area geofences, not the polygon ring.
     */
    public final boolean hasGeofences() {
        List<Geofence> list = this.geofences;
        return list != null && list.size() > 0;
    }

    /**
     * Rebuilds the polygon ring only when no add has succeeded yet, more than 30000 ms have
     * passed, or the saved time lies in the future. Old polygon IDs are removed first. Without
     * geofencing support the area monitor task is restarted instead, and that branch does not
     * update the throttle time.
     */
    private void setPolygonGeofence(Location location) {
        try {
            long time = new Date().getTime();
            new StringBuilder("[PPLocationServicesManager][setPolygonGeofence] lastAddTime: ").append(this.lastGeofenceAddTime).append(", currentTime:").append(time);
            // Example: last add at 100,000 and now 125,000 gives 130,000, not below now, so
            // nothing happens until after 130,000.
            if (0 == this.lastGeofenceAddTime || this.lastGeofenceAddTime + 30000 < time || this.lastGeofenceAddTime > time) {
                removeGeofences(getGeofenceIds());
                if (!GeofenceSupport.isGeofencingSupported(this.context)) {
                    GeoAreaMonitorTask.reStartGeoAreaMonitoring(this.context, location, false, false);
                } else {
                    addGeofences(createPolygonGeofences(location), true);
                }
            }
        } catch (NumberFormatException e) {
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e));
        } catch (Exception e5) {
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e5));
        }
    }

    /**
     * Uses the location's provider as request ID, enter and exit transitions (3) and no expiry
     * (-1); an IllegalArgumentException from the builder on bad input is left to callers.
     */
    private static Geofence buildGeofence(Location location, float radius) throws IllegalArgumentException {
        return new Geofence.Builder().setRequestId(location.getProvider()).setTransitionTypes(3).setCircularRegion(location.getLatitude(), location.getLongitude(), radius).setExpirationDuration(-1L).build();
    }

    // Six small geofences placed around the location plus one large geofence at its center
    private List<Geofence> createPolygonGeofences(Location location) {
        ArrayList circles = new ArrayList(6);
        int i = 0;
        while (i < 6) {
            // i = 0 gives 60 and i = 5 gives 360, each circle then getting radius 70.
            int distance = (i * 60) + 60;
            StringBuilder sb = new StringBuilder("PolyGeoArea");
            sb.append("_");
            sb.append(i);
            // These names match getGeofenceIds, which removal relies on to find the ring again.
            circles.add(GeoCircleFactory.createCircle(location, distance, 0.1d, sb.toString()));
            i++;
        }
        List<Geofence> polygonGeofences = new ArrayList<>();
        Iterator it = circles.iterator();
        while (it.hasNext()) {
            try {
                polygonGeofences.add(buildGeofence((Location) it.next(), 70.0f));
            } catch (IllegalArgumentException e) {
                ErrorLogger.logError(this.context, ExceptionFormatter.format(e));
            } catch (Exception e5) {
                ErrorLogger.logError(this.context, ExceptionFormatter.format(e5));
            }
        }
        // This changes the provider of the caller's Location object, which then serves as the
        // large geofence's request ID.
        location.setProvider("PolyGeoAreaLarge");
        try {
            // A geofence that fails to build is logged and left out, so the returned list can hold
            // fewer than seven.
            polygonGeofences.add(buildGeofence(location, 1000.0f));
            return polygonGeofences;
        } catch (IllegalArgumentException e6) {
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e6));
            return polygonGeofences;
        } catch (Exception e7) {
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e7));
            return polygonGeofences;
        }
    }

    private void clearGeofenceList() {
        if (hasGeofences()) {
            this.geofences.clear();
        }
    }

    /**
     * Registers the list with an initial enter trigger (1), so a device already inside a fence
     * gets an enter event. With updateAddTime true a success stamps the polygon throttle time;
     * null or empty lists are ignored.
     */
    private void addGeofences(List<Geofence> geofenceList, final boolean updateAddTime) {
        if (geofenceList == null || geofenceList.isEmpty()) {
            return;
        }
        try {
            initClients();
            if (this.geofencingClient == null) {
                return;
            }
            this.geofencingClient.addGeofences(new GeofencingRequest.Builder().setInitialTrigger(1).addGeofences(geofenceList).build(), getGeofencePendingIntent()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        if (updateAddTime) {
                            LocationServicesManager.this.lastGeofenceAddTime = new Date().getTime();
                            return;
                        }
                        return;
                    }
                    Exception exception = task.getException();
                    if (exception != null) {
                        "[PPLocationServicesManager][addGeofencesToGeofencingApi][onComplete] ジオ登録 失敗:".concat(String.valueOf(exception.getLocalizedMessage()));
                    }
                }
            });
        } catch (NullPointerException e) {
            new StringBuilder().append("NullPointerException");
            e.getMessage();
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e));
        } catch (SecurityException e5) {
            new StringBuilder().append("SecurityException");
            e5.getMessage();
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e5));
        } catch (IllegalStateException e6) {
            new StringBuilder().append("IllegalArgumentException");
            e6.getMessage();
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e6));
        } catch (IllegalArgumentException e7) {
            new StringBuilder().append("IllegalArgumentException");
            e7.getMessage();
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e7));
        } catch (Exception e8) {
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e8));
        }
    }

    /**
     * Removes by request ID; a null or empty list, or a missing geofencing client, does nothing.
     */
    private void removeGeofences(List<String> requestIds) {
        try {
            if (requestIds != null) {
                if (requestIds.size() == 0) {
                    return;
                }
                initClients();
                if (this.geofencingClient == null) {
                    return;
                }
                this.geofencingClient.removeGeofences(requestIds).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public final void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            return;
                        }
                        Exception exception = task.getException();
                        if (exception != null) {
                            "[PPLocationServicesManager][removeGeofencesFromGeofencingApi][onComplete] ジオ選択解除 失敗:".concat(String.valueOf(exception.getLocalizedMessage()));
                        }
                    }
                });
            }
        } catch (NullPointerException e) {
            new StringBuilder().append("NullPointerException :").append(e.getMessage());
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e));
        } catch (IllegalStateException e2) {
            new StringBuilder().append("IllegalStateException :").append(e2.getMessage());
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e2));
        } catch (SecurityException e5) {
            new StringBuilder().append("SecurityException :").append(e5.getMessage());
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e5));
        } catch (IllegalArgumentException e6) {
            new StringBuilder().append("IllegalArgumentException").append(e6.getMessage());
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e6));
        } catch (Exception e7) {
            ErrorLogger.logError(this.context, ExceptionFormatter.format(e7));
        }
    }

    /**
     * Linear scan over the cached area geofences only.
     */
    private boolean hasGeofence(String requestId) {
        for (Geofence geofence : this.geofences) {
            if (geofence != null && geofence.getRequestId().equals(requestId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every add and the remove-all in stopGeofencing use this one PendingIntent (request code 0,
     * FLAG_UPDATE_CURRENT), which is what lets stopGeofencing remove all geofences at once.
     * Returns null without a context.
     */
    private PendingIntent getGeofencePendingIntent() {
        Context context = this.context;
        if (context == null) {
            return null;
        }
        return PendingIntent.getBroadcast(context, 0, new Intent(context, (Class<?>) PPGeoAreaReceiver.class), 134217728);
    }

    /**
     * The seven polygon request IDs, "PolyGeoArea_0" to "PolyGeoArea_5" plus "PolyGeoAreaLarge";
     * they must stay in step with createPolygonGeofences.
     */
    private static List<String> getGeofenceIds() {
        ArrayList ids = new ArrayList();
        for (int i = 0; i < 6; i++) {
            StringBuilder sb = new StringBuilder("PolyGeoArea");
            sb.append("_");
            sb.append(i);
            ids.add(sb.toString());
        }
        ids.add("PolyGeoAreaLarge");
        return ids;
    }
}
