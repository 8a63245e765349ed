package jp.evvetro.android.obfuscated.segment;

import java.util.HashMap;
import java.util.List;

/**
 * One user-segment condition of a notice: segment keys with their accepted values, joined by
 * "and" (every key must match) or "or" (any value of any key).
 */
public class SegmentGroup extends HashMap<String, String[]> {
    private static final long serialVersionUID = 1L;

    private String andOr;

    public void setAndOr(String andOr) {
        this.andOr = andOr;
    }

    public void put(String key, List<String> values) {
        put(key, values.toArray(new String[0]));
    }

    public boolean isRequireAll() {
        return "and".equalsIgnoreCase(andOr);
    }
}
