package jp.evvetro.android.obfuscated.model;

public class WifiTag {
    public String areaId;
    public String tagId;
    public String tagName;
}
