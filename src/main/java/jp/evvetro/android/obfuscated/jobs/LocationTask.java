package jp.evvetro.android.obfuscated.jobs;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.util.List;

import jp.evvetro.android.obfuscated.beacon.GeoAreaSource;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.database3.LogDao;
import jp.evvetro.android.obfuscated.location.CooperationService;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.util.DeviceUtil;

/**
 * The vl_area log: the last known location and the stored areas around it. A short GPS probe is
 * started so that the next run has a fresh fix.
 */
public final class LocationTask extends BaseTask {

    @Override
    protected boolean run(Context context) {
        if (!DeviceUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !DeviceUtil.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return false;
        }
        Location location = lastKnownLocation(context);
        CooperationService.getInstance(context).start();
        if (location == null) {
            return false;
        }
        StringBuilder areaIds = new StringBuilder();
        List<GeoArea> areas = GeoAreaSource.getGeoAreas(context, location);
        if (areas != null) {
            for (GeoArea area : areas) {
                if (areaIds.length() > 0) {
                    areaIds.append(",");
                }
                areaIds.append(area.geoAreaId);
            }
        }
        Uri.Builder log = new Uri.Builder()
                .appendQueryParameter("cp_act", "vl_area")
                .appendQueryParameter("ex_id", IdentityManager.getInstance(context).getDeviceId())
                .appendQueryParameter("cp_tccm", String.valueOf(location.getTime() / 1000))
                .appendQueryParameter("lat", String.valueOf(location.getLatitude()))
                .appendQueryParameter("lon", String.valueOf(location.getLongitude()))
                .appendQueryParameter("acc", String.valueOf(location.getAccuracy()))
                .appendQueryParameter("area", areaIds.toString());
        LogDao.saveLog(context, log.build().getEncodedQuery());
        return true;
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
