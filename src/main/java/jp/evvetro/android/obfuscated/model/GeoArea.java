package jp.evvetro.android.obfuscated.model;

import java.util.List;

/**
 * A geo area of the list: a circle (shape type 1) or a polygon (2) in its bounding box, with its
 * tags and points.
 */
public class GeoArea extends BaseRecord {
    public int geoAreaId;
    public String geoAreaName;
    public double southWestLat;
    public double southWestLon;
    public double northEastLat;
    public double northEastLon;
    public int shapeType;
    public int areaType;
    public String shapeData;
    public String extraData;
    public List<GeoAreaTag> tags;
    public List<AreaLocation> locations;
}
