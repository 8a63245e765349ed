package jp.evvetro.android.obfuscated.database3;

/**
 * Records of the logger's location store.
 */
public final class LocationStore {

    /**
     * The state of one area the logger saw the device in.
     */
    public static final class AreaRecord {
        public String areaId;
        public String areaName;
        public String state;
        public String detail;
    }
}
