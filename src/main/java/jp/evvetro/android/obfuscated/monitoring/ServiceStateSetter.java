package jp.evvetro.android.obfuscated.monitoring;

import android.content.Context;

import jp.evvetro.android.obfuscated.area.AreaManager;
import jp.evvetro.android.obfuscated.core.ConfigEventType;
import jp.evvetro.android.obfuscated.geosession.InsidePushLocationManager;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;

/**
 * Applies app_config's stop switches to the running service: the general stop and the
 * per-feature ones.
 */
public final class ServiceStateSetter {

    /**
     * Records the general stop state; a stop halts beacon and geofence monitoring, a restart lets
     * them run again where the app asked for them.
     */
    public final void setStopped(Context context, boolean stopped) {
        if (context == null) {
            return;
        }
        PrefsStore.setBoolean(context, AppStateUtil.FILE, AppStateUtil.KEY_SERVICE_STOPPED, stopped);
        AreaManager areaManager = AreaManager.getInstance();
        if (stopped) {
            areaManager.stopBeaconMonitoring(context);
            areaManager.stopGeoAreaMonitoring(context);
            InsidePushLocationManager.getInstance().stopLocationUpdates(context);
        } else {
            areaManager.startBeaconMonitoring(context);
            areaManager.startGeoAreaMonitoring(context);
        }
    }

    /**
     * @param eventName a ConfigEventType name
     * @param stopped whether that feature is stopped
     */
    public final void setState(Context context, String eventName, boolean stopped) {
        if (context == null || eventName == null) {
            return;
        }
        AreaManager areaManager = AreaManager.getInstance();
        switch (ConfigEventType.valueOf(eventName)) {
            case BEACON_STOP:
                if (stopped) {
                    areaManager.stopBeaconMonitoring(context);
                } else {
                    areaManager.startBeaconMonitoring(context);
                }
                break;
            case GEOAREA_STOP:
                if (stopped) {
                    areaManager.stopGeoAreaMonitoring(context);
                } else {
                    areaManager.startGeoAreaMonitoring(context);
                }
                break;
            case TIME_NOTIFICATION_STOP:
                if (stopped) {
                    InsidePushLocationManager.getInstance().stopLocationUpdates(context);
                }
                break;
            // Wi-Fi detection does not run from Android 8.0 on, and the error log reads its
            // switch (ppm2_error) itself.
            default:
                break;
        }
    }
}
