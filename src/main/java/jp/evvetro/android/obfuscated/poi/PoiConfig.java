package jp.evvetro.android.obfuscated.poi;

import java.util.ArrayList;
import java.util.List;

/**
 * The POI condition of a notice: the user's place kinds ("home", "work", "other") and the area
 * tag one of them must hold.
 */
public class PoiConfig {
    private List<String> poiList = new ArrayList<>();
    private String geoAreaTagId;

    public void setPoiList(List<String> poiList) {
        this.poiList = poiList;
    }

    public List<String> getAreaNames() {
        return poiList;
    }

    public void setGeoAreaTagId(String geoAreaTagId) {
        this.geoAreaTagId = geoAreaTagId;
    }

    public String getAreaId() {
        return geoAreaTagId;
    }
}
