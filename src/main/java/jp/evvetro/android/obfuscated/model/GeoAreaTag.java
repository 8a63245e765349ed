package jp.evvetro.android.obfuscated.model;

public class GeoAreaTag extends BaseRecord {
    public int areaId;
    public String tagId;
    public String tagName;
}
