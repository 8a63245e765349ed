package jp.evvetro.android.obfuscated.geosession;

import android.location.Location;

import java.util.List;

import jp.evvetro.android.obfuscated.model.AreaLocation;

/**
 * Point-in-polygon test for polygon geo areas.
 */
public final class GeoAreaGeometry {

    /**
     * Whether the location lies inside the polygon whose vertices are the points in order (the
     * last edge closes back to the first). Uses the even-odd rule on latitude and longitude.
     */
    public static boolean isInsidePolygon(List<AreaLocation> points, Location location) {
        if (points == null || points.size() < 3 || location == null) {
            return false;
        }
        double x = location.getLongitude();
        double y = location.getLatitude();
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            AreaLocation a = points.get(i);
            AreaLocation b = points.get(j);
            if ((a.latitude > y) != (b.latitude > y)
                    && x < (b.longitude - a.longitude) * (y - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
