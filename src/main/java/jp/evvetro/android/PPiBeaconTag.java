package jp.evvetro.android;

import java.io.Serializable;

/**
 * ビーコンに付いたタグです。
 */
public class PPiBeaconTag implements Serializable {
    private final String tagId;
    private final String tagName;
    private final String tagKind;
    private PPiBeaconTagVisit parentBeaconTagVisit;

    public PPiBeaconTag(String tagId, String tagName, String tagKind) {
        this.tagId = tagId;
        this.tagName = tagName;
        this.tagKind = tagKind;
    }

    public String getTagId() { return tagId; }
    public String getTagName() { return tagName; }
    /** @return "i"（iBeacon）または "p"（PPビーコン） */
    public String getTagKind() { return tagKind; }
    public PPiBeaconTagVisit getParentBeaconTagVisit() { return parentBeaconTagVisit; }
    public void setParentBeaconTagVisit(PPiBeaconTagVisit parent) { this.parentBeaconTagVisit = parent; }
}
