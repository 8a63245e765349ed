/*
 * Handles geofence broadcasts by posting all of the work to the geo-area handler thread. That work
 * runs only while the app state is enabled and the configured geo-area limit has not been reached,
 * and it then reads the GeofencingEvent. On entry, request ids without "PolyGeoArea" go to
 * GeoAreaEventHandler.handleAt, the whole event goes to GeoAreaTaskHandler, and monitoring
 * restarts from the triggering location unless the limit is now reached or the large polygon area
 * triggered. On exit, non-polygon ids go to handleLeft, the event is handed over, and monitoring
 * restarts. Exceptions are caught both inside and around the posted task.
 */
package jp.evvetro.android.geoarea.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import jp.evvetro.android.obfuscated.area.AreaManager;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.tasks.AppConfigManager;
import jp.evvetro.android.tasks.GeoAreaEventHandler;
import jp.evvetro.android.tasks.GeoAreaMonitorTask;
import jp.evvetro.android.tasks.GeoAreaTaskHandler;
import jp.evvetro.android.tasks.HandlerThreadManager;

/**
 * This class functions as a receiver when geofence changes.
 */
public class PPGeoAreaReceiver extends BroadcastReceiver {

    /**
     * Implementation of broadcast receiver.
     *
     * @param context Context.
     * @param intent  Intent.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // onReceive only posts this runnable; everything inside runs later on the geo-area
            // thread, using the captured context and intent.
            HandlerThreadManager.getInstance(context).runOnGeoAreaThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (!AppStateUtil.isEnabled(context)) {
                            return;
                        }
                        // When the limit is already reached, the event is not parsed at all, and
                        // only the limit handling runs.
                        if (AppConfigManager.getInstance(context).isGeoAreaLimitReached()) {
                            if (AppStateUtil.isEnabled(context)) {
                                AreaManager.getInstance().handleGeoAreaLimit(context);
                            }
                            return;
                        }
                        // fromIntent may return null for an intent without geofencing data; null,
                        // error and dwell events fall through with nothing done.
                        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
                        if (event != null && !event.hasError()) {
                            int geofenceTransition = event.getGeofenceTransition();
                            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                                List<Geofence> triggeringGeofences = event.getTriggeringGeofences();
                                if (triggeringGeofences == null || triggeringGeofences.size() == 0) {
                                    return;
                                }
                                // Stays true unless a trigger id is exactly "PolyGeoAreaLarge".
                                // For example, triggers "shopA" and "PolyGeoAreaLarge" call
                                // handleAt for "shopA" only and suppress the monitoring restart.
                                boolean notLargeArea = true;
                                for (Geofence geofence : triggeringGeofences) {
                                    // Empty ids are skipped. Any id containing "PolyGeoArea", such
                                    // as "PolyGeoAreaSmall", never reaches handleAt and can only
                                    // change the flag.
                                    if (!TextUtils.isEmpty(geofence.getRequestId())) {
                                        boolean contains = geofence.getRequestId().contains("PolyGeoArea");
                                        String requestId = geofence.getRequestId();
                                        if (contains) {
                                            if (requestId.equals("PolyGeoAreaLarge")) {
                                                notLargeArea = false;
                                            }
                                            continue;
                                        } else {
                                            GeoAreaEventHandler.handleAt(context, requestId);
                                        }
                                    }
                                }
                                GeoAreaTaskHandler.handleGeofenceEvent(context, event);
                                // The limit is checked again after the event is handed over; when
                                // it is reached, the limit handling takes the place of the
                                // monitoring restart.
                                if (AppConfigManager.getInstance(context).isGeoAreaLimitReached()) {
                                    AreaManager.getInstance().handleGeoAreaLimit(context);
                                } else {
                                    notifyLocation(context, notLargeArea, event.getTriggeringLocation());
                                }
                            } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                                List<Geofence> triggeringGeofences = event.getTriggeringGeofences();
                                if (triggeringGeofences == null || triggeringGeofences.size() == 0) {
                                    return;
                                }
                                for (Geofence geofence : triggeringGeofences) {
                                    // Here ids are not checked for emptiness, and there is no
                                    // large-area test, so every exit event with triggers restarts
                                    // monitoring.
                                    if (!geofence.getRequestId().contains("PolyGeoArea")) {
                                        GeoAreaEventHandler.handleLeft(context, geofence.getRequestId());
                                    }
                                }
                                GeoAreaTaskHandler.handleGeofenceEvent(context, event);
                                notifyLocation(context, true, event.getTriggeringLocation());
                            }
                        }
                    } catch (Exception e) {
                        // The message is built but not stored or logged, so a failure just ends
                        // this run.
                        new StringBuilder("[PPGeoAreaReceiver][onReceive] run : ").append(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            new StringBuilder("[PPGeoAreaReceiver][onReceive] : ").append(e.getMessage());
        }
    }

    /**
     * Restarts geo-area monitoring from the given location when requested.
     *
     * @param context  Context.
     * @param location Location.
     */
    private static void notifyLocation(Context context, boolean isAddAreaIdArrayList, Location location) {
        // A false flag, which only comes from entering "PolyGeoAreaLarge", skips the restart
        // entirely.
        if (isAddAreaIdArrayList) {
            GeoAreaMonitorTask.reStartGeoAreaMonitoring(context, location, false, true);
        }
    }
}
