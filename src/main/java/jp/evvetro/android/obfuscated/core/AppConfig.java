/*
 * Turns a flat map of string keys and string values into typed settings. The constructor looks up
 * each key it knows in a fixed order and classifies it with checkKeyState. Only when a key holds a
 * real value is it parsed by parseIntValue or parseBooleanValue; created is kept as the raw
 * string. The class records each checked key's state in the states map, and a parse failure
 * downgrades that key's entry to NO_KEY, so states tells callers which getters returned a genuine
 * value and which fell back to the Java default of 0, false or null. Only the constructor assigns
 * the typed fields; the getters just read them.
 */
package jp.evvetro.android.obfuscated.core;

import java.util.HashMap;

public final class AppConfig {
    /**
     * Each settings field keeps its Java default (0, false, or null for created) unless its key is
     * present, is neither a Java null nor the text null, and parses; for example a status_code of
     * "abc" leaves statusCode at 0.
     */
    private int statusCode;                         // status_code
    private String created;                         // created
    private boolean stop;                           // stop
    private int s3ListUpdateInterval;               // s3_list_update_interval

    private boolean geoareaStop;                    // geoarea_stop
    private int geoareaDetectLimit;                 // geoarea_detect_limit
    private boolean polygonEnable;                  // polygon_enable

    private boolean beaconStop;                     // beacon_stop
    private int beaconArriveRssiThreshold;          // beacon_arrive_rssi_threshold
    private int beaconDepartRssiThreshold;          // beacon_depart_rssi_threshold
    private int beaconDepartDecision;               // beacon_depart_decision
    private int beaconDetectLimit;                  // beacon_detect_limit

    private boolean wifiStop;                       // wifi_stop
    private int wifiLowScanInterval;                // wifi_low_scan_interval
    private int wifiHighScanInterval;               // wifi_high_scan_interval

    private boolean timePushStop;                   // time_push_stop

    private boolean ppm2IbeaconVisit;               // ppm2_ibeacon_visit
    private boolean ppm2IbeaconTagVisit;            // ppm2_ibeacon_tag_visit
    private boolean ppm2PpbeaconVisit;              // ppm2_ppbeacon_visit
    private boolean ppm2PpbeaconTagVisit;           // ppm2_ppbeacon_tag_visit
    private boolean ppm2Location;                   // ppm2_location
    private boolean toBeLocation;                   // to_be_location
    private boolean ppm2WifiVisit;                  // ppm2_wifi_visit
    private boolean ppm2WifiTagVisit;               // ppm2_wifi_tag_visit
    private boolean ppm2WifiDetect;                 // ppm2_wifi_detect
    private boolean ppm2Error;                      // ppm2_error

    private int beaconSightingLogCreateInterval;    // beacon_sighting_log_create_interval
    private int wifiSightingLogCreateInterval;      // wifi_sighting_log_create_interval
    private int sendLogInterval;                    // send_log_interval
    private int toBeLocationLogWifiRssiThreshold;   // to_be_location_log_wifi_rssi_threshold
    private int cacheLogLifetime;                   // cache_log_lifetime

    private boolean vlUser ;                        // vl_user
    private boolean vlArea;                         // vl_area
    private boolean vlError ;                       // vl_error
    private boolean vlAreaUpdate;                   // vl_area_update
    private int vlAreaGetInterval;                  // vl_area_get_interval
    private int vlLogSendInterval;                  // vl_log_send_interval

    private int debugLevel;                         // debug_level

    private int locAccuracy;                        // loc_accuracy
    private int locTimestamp;                       // loc_timestamp

    // Map<KEY, Params>
    private HashMap<String, String> values;

    /**
     * Outcome per key, filled by checkKeyState in constructor order and overwritten with NO_KEY by
     * a failed parse. Keys in the input map that the constructor never asks about get no entry,
     * and it holds only the keys reached before any exception left the constructor's try block.
     */
    private HashMap<String, ValueState> states;

    /**
     * SET_VALUE means the key held a usable string and, once construction is over, that any parse
     * it needed succeeded; NULL_VALUE means the key was present with a Java null or the literal
     * text null; NO_KEY covers both an absent key and a value that failed to parse.
     */
    public enum ValueState {
        SET_VALUE, NULL_VALUE, NO_KEY;
    }

    /**
     * Keeps a reference to the caller's map rather than a copy, so values is the same object as
     * params. If params is null, the first containsKey call throws a NullPointerException that the
     * catch below absorbs, leaving every field at its default and states empty.
     */
    public AppConfig(HashMap<String, String> params) {
        try {
            values = params;
            states = new HashMap<String, ValueState>();

            ValueState valState;

            // status_code
            valState = checkKeyState("status_code");
            // Only SET_VALUE is parsed; for NULL_VALUE and NO_KEY the field is left alone, so a
            // status_code of "null" and a missing status_code both give 0 but differ in states.
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("status_code", values.get("status_code"));
                // A null here means parseIntValue has already marked the key NO_KEY, so the field
                // keeps its default.
                if (param != null) {
                    statusCode = param;
                }
            }

            // created
            valState = checkKeyState("created");
            if (ValueState.SET_VALUE == valState) {
                // created is copied as raw text with no validation; only an absent key, a Java
                // null or the string null leave it null.
                created = values.get("created");
            }

            // stop
            valState = checkKeyState("stop");
            if (ValueState.SET_VALUE == valState) {
                // Boolean keys accept exactly lowercase true or false; for example stop = "True"
                // or "1" makes parseBooleanValue return null, leaves stop false and records NO_KEY
                // for stop.
                Boolean param = this.parseBooleanValue("stop", values.get("stop"));
                if (param != null) {
                    stop = param;
                }
            }

            // s3_list_update_interval
            valState = checkKeyState("s3_list_update_interval");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("s3_list_update_interval", values.get("s3_list_update_interval"));
                if (param != null) {
                    s3ListUpdateInterval = param;
                }
            }

            // geoarea_stop
            valState = checkKeyState("geoarea_stop");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("geoarea_stop", values.get("geoarea_stop"));
                if (param != null) {
                    geoareaStop = param;
                }
            }

            // geoarea_detect_limit
            valState = checkKeyState("geoarea_detect_limit");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("geoarea_detect_limit", values.get("geoarea_detect_limit"));
                if (param != null) {
                    geoareaDetectLimit = param;
                }
            }

            // polygon_enable
            valState = checkKeyState("polygon_enable");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("polygon_enable", values.get("polygon_enable"));
                if (param != null) {
                    polygonEnable = param;
                }
            }

            // beacon_stop
            valState = checkKeyState("beacon_stop");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("beacon_stop", values.get("beacon_stop"));
                if (param != null) {
                    beaconStop = param;
                }
            }

            // beacon_arrive_rssi_threshold
            valState = checkKeyState("beacon_arrive_rssi_threshold");
            if (ValueState.SET_VALUE == valState) {
                // RSSI thresholds pass through Integer.parseInt, which accepts a leading minus
                // sign, so "-70" becomes -70, while "-70.5" or " -70" throws and marks the key
                // NO_KEY.
                Integer param = this.parseIntValue("beacon_arrive_rssi_threshold", values.get("beacon_arrive_rssi_threshold"));
                if (param != null) {
                    beaconArriveRssiThreshold = param;
                }
            }

            // beacon_depart_rssi_threshold
            valState = checkKeyState("beacon_depart_rssi_threshold");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("beacon_depart_rssi_threshold", values.get("beacon_depart_rssi_threshold"));
                if (param != null) {
                    beaconDepartRssiThreshold = param;
                }
            }

            // beacon_depart_decision
            valState = checkKeyState("beacon_depart_decision");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("beacon_depart_decision", values.get("beacon_depart_decision"));
                if (param != null) {
                    beaconDepartDecision = param;
                }
            }

            // beacon_detect_limit
            valState = checkKeyState("beacon_detect_limit");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("beacon_detect_limit", values.get("beacon_detect_limit"));
                if (param != null) {
                    beaconDetectLimit = param;
                }
            }

            // wifi_stop
            valState = checkKeyState("wifi_stop");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("wifi_stop", values.get("wifi_stop"));
                if (param != null) {
                    wifiStop = param;
                }
            }

            // wifi_low_scan_interval
            valState = checkKeyState("wifi_low_scan_interval");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("wifi_low_scan_interval", values.get("wifi_low_scan_interval"));
                if (param != null) {
                    wifiLowScanInterval = param;
                }
            }

            // wifi_high_scan_interval
            valState = checkKeyState("wifi_high_scan_interval");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("wifi_high_scan_interval", values.get("wifi_high_scan_interval"));
                if (param != null) {
                    wifiHighScanInterval = param;
                }
            }

            // time_push_stop
            valState = checkKeyState("time_push_stop");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("time_push_stop", values.get("time_push_stop"));
                if (param != null) {
                    timePushStop = param;
                }
            }

            // ppm2_ibeacon_visit
            valState = checkKeyState("ppm2_ibeacon_visit");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("ppm2_ibeacon_visit", values.get("ppm2_ibeacon_visit"));
                if (param != null) {
                    ppm2IbeaconVisit = param;
                }
            }

            // ppm2_ibeacon_tag_visit
            valState = checkKeyState("ppm2_ibeacon_tag_visit");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("ppm2_ibeacon_tag_visit", values.get("ppm2_ibeacon_tag_visit"));
                if (param != null) {
                    ppm2IbeaconTagVisit = param;
                }
            }

            // ppm2_ppbeacon_visit
            valState = checkKeyState("ppm2_ppbeacon_visit");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("ppm2_ppbeacon_visit", values.get("ppm2_ppbeacon_visit"));
                if (param != null) {
                    ppm2PpbeaconVisit = param;
                }
            }

            // ppm2_ppbeacon_tag_visit
            valState = checkKeyState("ppm2_ppbeacon_tag_visit");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("ppm2_ppbeacon_tag_visit", values.get("ppm2_ppbeacon_tag_visit"));
                if (param != null) {
                    ppm2PpbeaconTagVisit = param;
                }
            }

            // ppm2_location
            valState = checkKeyState("ppm2_location");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("ppm2_location", values.get("ppm2_location"));
                if (param != null) {
                    ppm2Location = param;
                }
            }

            // to_be_location
            valState = checkKeyState("to_be_location");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("to_be_location", values.get("to_be_location"));
                if (param != null) {
                    toBeLocation = param;
                }
            }

            // ppm2_wifi_visit
            valState = checkKeyState("ppm2_wifi_visit");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("ppm2_wifi_visit", values.get("ppm2_wifi_visit"));
                if (param != null) {
                    ppm2WifiVisit = param;
                }
            }

            // ppm2_wifi_tag_visit
            valState = checkKeyState("ppm2_wifi_tag_visit");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("ppm2_wifi_tag_visit", values.get("ppm2_wifi_tag_visit"));
                if (param != null) {
                    ppm2WifiTagVisit = param;
                }
            }

            // ppm2_wifi_detect
            valState = checkKeyState("ppm2_wifi_detect");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("ppm2_wifi_detect", values.get("ppm2_wifi_detect"));
                if (param != null) {
                    ppm2WifiDetect = param;
                }
            }

            // ppm2_error
            valState = checkKeyState("ppm2_error");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("ppm2_error", values.get("ppm2_error"));
                if (param != null) {
                    ppm2Error = param;
                }
            }

            // beacon_sighting_log_create_interval
            valState = checkKeyState("beacon_sighting_log_create_interval");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("beacon_sighting_log_create_interval", values.get("beacon_sighting_log_create_interval"));
                if (param != null) {
                    beaconSightingLogCreateInterval = param;
                }
            }

            // wifi_sighting_log_create_interval
            valState = checkKeyState("wifi_sighting_log_create_interval");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("wifi_sighting_log_create_interval", values.get("wifi_sighting_log_create_interval"));
                if (param != null) {
                    wifiSightingLogCreateInterval = param;
                }
            }

            // send_log_interval
            valState = checkKeyState("send_log_interval");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("send_log_interval", values.get("send_log_interval"));
                if (param != null) {
                    sendLogInterval = param;
                }
            }

            // to_be_location_log_wifi_rssi_threshold
            valState = checkKeyState("to_be_location_log_wifi_rssi_threshold");
            if (ValueState.SET_VALUE == valState) {
                // This key is checked and recorded separately from to_be_location above, so one
                // can be SET_VALUE while the other is NO_KEY or NULL_VALUE.
                Integer param = this.parseIntValue("to_be_location_log_wifi_rssi_threshold", values.get("to_be_location_log_wifi_rssi_threshold"));
                if (param != null) {
                    toBeLocationLogWifiRssiThreshold = param;
                }
            }

            // cache_log_lifetime
            valState = checkKeyState("cache_log_lifetime");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("cache_log_lifetime", values.get("cache_log_lifetime"));
                if (param != null) {
                    cacheLogLifetime = param;
                }
            }

            // vl_user
            valState = checkKeyState("vl_user");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("vl_user", values.get("vl_user"));
                if (param != null) {
                    vlUser = param;
                }
            }

            // vl_area
            valState = checkKeyState("vl_area");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("vl_area", values.get("vl_area"));
                if (param != null) {
                    vlArea = param;
                }
            }

            // vl_error
            valState = checkKeyState("vl_error");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("vl_error", values.get("vl_error"));
                if (param != null) {
                    vlError = param;
                }
            }

            // vl_area_update
            valState = checkKeyState("vl_area_update");
            if (ValueState.SET_VALUE == valState) {
                Boolean param = this.parseBooleanValue("vl_area_update", values.get("vl_area_update"));
                if (param != null) {
                    vlAreaUpdate = param;
                }
            }

            // vl_area_get_interval
            valState = checkKeyState("vl_area_get_interval");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("vl_area_get_interval", values.get("vl_area_get_interval"));
                if (param != null) {
                    vlAreaGetInterval = param;
                }
            }

            // vl_log_send_interval
            valState = checkKeyState("vl_log_send_interval");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("vl_log_send_interval", values.get("vl_log_send_interval"));
                if (param != null) {
                    vlLogSendInterval = param;
                }
            }

            // debug_level
            valState = checkKeyState("debug_level");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("debug_level", values.get("debug_level"));
                if (param != null) {
                    debugLevel = param;
                }
            }

            // loc_accuracy
            valState = checkKeyState("loc_accuracy");
            if (ValueState.SET_VALUE == valState) {
                Integer param = this.parseIntValue("loc_accuracy", values.get("loc_accuracy"));
                if (param != null) {
                    locAccuracy = param;
                }
            }

            // loc_timestamp
            valState = checkKeyState("loc_timestamp");
            if (ValueState.SET_VALUE == valState) {
                // Parsed as an int like the others, so only values from -2147483648 to 2147483647
                // are accepted; a longer number such as a 13-digit count fails parseInt and the
                // key becomes NO_KEY with locTimestamp left at 0.
                Integer param = this.parseIntValue("loc_timestamp", values.get("loc_timestamp"));
                if (param != null) {
                    locTimestamp = param;
                }
            }
        } catch(Exception e) {
            // values not yet parsed keep their defaults
            new StringBuilder("[AppConfig] : ").append(e.getLocalizedMessage());
        }
    }

    // Integer parse()
    private Integer parseIntValue(String key, String param) {
        // Relies on Integer.parseInt for all validation: an optional sign followed by decimal
        // digits within the int range. For example "600" gives 600, while "", " 600", "6e2" or
        // "2147483648" throw. Every exception is caught, so one bad key never aborts the
        // constructor, and returning null tells the caller to keep the default.
        try {
            return Integer.parseInt(param);
        } catch (Exception e) {
            new StringBuilder("[AppConfig] key : ").append(key).append(", param:").append(param).append(", Integer parse error: ").append(e.getLocalizedMessage());
            // Overwrites the SET_VALUE that checkKeyState stored just before, which is why the
            // state check must run before the parse for each key.
            states.put(key, ValueState.NO_KEY);
            return null;
        }
    }

    // KEY state check()
    private ValueState checkKeyState(String key) {
        // Tests containsKey first, so a key mapped to Java null is told apart from a missing key.
        // The comparison with the text null is case-sensitive, so "NULL" or "Null" counts as
        // SET_VALUE and goes on to parsing, where an int or boolean key then fails and becomes
        // NO_KEY.
        ValueState state;

        if (values.containsKey(key)) {
            if (null == values.get(key) || "null".equals(values.get(key))) {
                state = ValueState.NULL_VALUE;
            } else {
                state = ValueState.SET_VALUE;
            }
        } else {
            state = ValueState.NO_KEY;
        }

        // Each call stores its result, replacing any earlier entry for the key, so states ends up
        // with one entry per key the constructor checked.
        states.put(key, state);
        return state;
    }

    // Boolean parse()
    private Boolean parseBooleanValue(String key, String param) {
        // Boolean.parseBoolean alone would turn any text other than true, ignoring case, into
        // false. The guard therefore admits only the two exact lowercase words, so "yes" is
        // rejected instead of silently becoming false.
        try {
            if ("true".equals(param)||"false".equals(param)) {
                return Boolean.parseBoolean(param);
            }
        } catch (Exception e) {
            new StringBuilder("[AppConfig] key : ").append(key).append(", param:").append(param).append(", Boolean parse error: ").append(e.getLocalizedMessage());
        }
        new StringBuilder("[AppConfig] key : ").append(key).append(", param:").append(param).append(", ").append("判定文字ではないので").append("NO_KEY扱い").append(".");

        // from Exception, param is not "true"/"false"
        states.put(key, ValueState.NO_KEY);
        // Reached for any text outside the two accepted words; the NO_KEY set just above replaces
        // the SET_VALUE that checkKeyState stored for this key.
        return null;
    }

    // getters
    public final int getStatusCode() {
        // Returns 0 both when status_code parsed as 0 and when it was missing or invalid;
        // getStates tells these cases apart, as it does for every int and boolean getter.
        return statusCode;
    }

    public final String getCreated() {
        // Null when created was absent, a Java null or the text null; otherwise the exact string
        // from the input map.
        return created;
    }

    public final boolean isStop() {
        return stop;
    }

    public final int getS3ListUpdateInterval() {
        return s3ListUpdateInterval;
    }

    public final boolean isGeoareaStop() {
        return geoareaStop;
    }

    public final int getGeoareaDetectLimit() {
        return geoareaDetectLimit;
    }

    public final boolean isPolygonEnable() {
        return polygonEnable;
    }

    public final boolean isBeaconStop() {
        return beaconStop;
    }

    public final int getBeaconArriveRssiThreshold() {
        return beaconArriveRssiThreshold;
    }

    public final int getBeaconDepartRssiThreshold() {
        return beaconDepartRssiThreshold;
    }

    public final int getBeaconDepartDecision() {
        return beaconDepartDecision;
    }

    public final int getBeaconDetectLimit() {
        return beaconDetectLimit;
    }

    public final boolean isWifiStop() {
        return wifiStop;
    }

    public final int getWifiLowScanInterval() {
        return wifiLowScanInterval;
    }

    public final int getWifiHighScanInterval() {
        return wifiHighScanInterval;
    }

    public final boolean isTimePushStop() {
        return timePushStop;
    }

    public final boolean isPpm2IbeaconVisit() {
        return ppm2IbeaconVisit;
    }

    public final boolean isPpm2IbeaconTagVisit() {
        return ppm2IbeaconTagVisit;
    }

    public final boolean isPpm2PpbeaconVisit() {
        return ppm2PpbeaconVisit;
    }

    public final boolean isPpm2PpbeaconTagVisit() {
        return ppm2PpbeaconTagVisit;
    }

    public final boolean isPpm2Location() {
        return ppm2Location;
    }

    public final boolean isToBeLocation() {
        return toBeLocation;
    }

    public final boolean isPpm2WifiVisit() {
        return ppm2WifiVisit;
    }

    public final boolean isPpm2WifiTagVisit() {
        return ppm2WifiTagVisit;
    }

    public final boolean isPpm2WifiDetect() {
        return ppm2WifiDetect;
    }

    public final boolean isPpm2Error() { return ppm2Error; }

    public final int getBeaconSightingLogCreateInterval() {
        return beaconSightingLogCreateInterval;
    }

    public final int getWifiSightingLogCreateInterval() {
        return wifiSightingLogCreateInterval;
    }

    public final int getSendLogInterval() {
        return sendLogInterval;
    }

    public final int getToBeLocationLogWifiRssiThreshold() {
        return toBeLocationLogWifiRssiThreshold;
    }

    public final int getCacheLogLifetime() {
        return cacheLogLifetime;
    }

    public final boolean isVlUser() {
        return vlUser;
    }

    public final boolean isVlArea() {
        return vlArea;
    }

    public final boolean isVlError() {
        return vlError;
    }

    public final boolean isVlAreaUpdate() {
        return vlAreaUpdate;
    }

    public final int getVlAreaGetInterval() {
        return vlAreaGetInterval;
    }

    public final int getVlLogSendInterval() {
        return vlLogSendInterval;
    }

    public final int getLocAccuracy() {
        return locAccuracy;
    }

    public final int getLocTimestamp() {
        return locTimestamp;
    }

    public final HashMap<String, ValueState> getStates() {
        // Returns the internal map itself, so changes a caller makes are seen by every later
        // getStates call; the typed fields are unaffected because the constructor fixed them.
        return states;
    }

}
