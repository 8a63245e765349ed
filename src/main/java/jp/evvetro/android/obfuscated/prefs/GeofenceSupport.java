package jp.evvetro.android.obfuscated.prefs;

import android.content.Context;

/**
 * Geofences need Google Play services on the device.
 */
public final class GeofenceSupport {

    public static boolean isGeofencingSupported(Context context) {
        return AppStateUtil.isPlayServicesAvailable(context);
    }
}
