package jp.evvetro.android.obfuscated.geosession;

import android.location.Location;

/**
 * Places the centres of the small geofences that ring a location.
 */
public final class GeoCircleFactory {

    private static final double EARTH_RADIUS_KM = 6371.0d;

    /**
     * The point at the given distance (km) from the centre in the given bearing (degrees clockwise
     * from north), as a Location whose provider is the fence id.
     */
    public static Location createCircle(Location center, int bearingDegrees, double distanceKm, String id) {
        double angular = distanceKm / EARTH_RADIUS_KM;
        double bearing = Math.toRadians(bearingDegrees);
        double lat1 = Math.toRadians(center.getLatitude());
        double lon1 = Math.toRadians(center.getLongitude());
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular)
                + Math.cos(lat1) * Math.sin(angular) * Math.cos(bearing));
        double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
        Location point = new Location(id);
        point.setLatitude(Math.toDegrees(lat2));
        point.setLongitude((Math.toDegrees(lon2) + 540.0d) % 360.0d - 180.0d);
        return point;
    }
}
