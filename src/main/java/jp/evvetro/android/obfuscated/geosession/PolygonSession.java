package jp.evvetro.android.obfuscated.geosession;

import jp.evvetro.android.obfuscated.model.GeoArea;

/**
 * An open session of a polygon geo area, which keeps the whole area it was entered with.
 */
public final class PolygonSession extends CircleSession {
    private GeoArea polygon;

    public GeoArea getPolygon() {
        return polygon;
    }

    public void setPolygon(GeoArea polygon) {
        this.polygon = polygon;
    }
}
