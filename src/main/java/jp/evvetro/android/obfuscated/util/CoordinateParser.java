package jp.evvetro.android.obfuscated.util;

import org.json.JSONObject;

import java.util.Map;

/**
 * 座標文字列の変換と、セッション行の組み立てを行います.
 */
public final class CoordinateParser {

    /** A decimal degree such as "35.681236". */
    public static double parseCoordinate(String text) {
        return Double.parseDouble(text.trim());
    }

    public static double parse(String text) {
        return parseCoordinate(text);
    }

    /** The text cut at each separator (taken literally, not as a pattern). */
    public static String[] split(String text, String separator) {
        return text.split(java.util.regex.Pattern.quote(separator));
    }

    /**
     * The parameters as one compact JSON object, such as {"geo_area_id":"12","session_id":"..."},
     * the form the session files hold one a line.
     */
    public static String toQueryString(Map<String, String> params) {
        return new JSONObject(params).toString();
    }
}
