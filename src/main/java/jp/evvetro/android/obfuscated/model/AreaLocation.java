package jp.evvetro.android.obfuscated.model;

/**
 * One point of a geo area: the centre of a circle, or a polygon vertex by its number.
 */
public class AreaLocation extends BaseRecord {
    public int areaId;
    public int locationNum;
    public double latitude;
    public double longitude;
    public int radius;
}
