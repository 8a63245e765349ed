/*
 * Encodes a latitude and longitude into six codes of increasing precision, where each code is the
 * previous one with more characters appended. toGridLocatorFromStrings parses decimal strings and
 * delegates to toGridLocator.
 */
package jp.evvetro.android.obfuscated.util;

import android.text.TextUtils;

import java.util.Locale;

public final class MaidenheadUtil {

    /**
      * 緯度、経度からLocatorを取得
      * @param lat 緯度
      * @param lng 経度
      * @return Locatorのリスト
      */
    public static String[] toGridLocator(final double lat, final double lng) {
        double tempLat;
        double tempLng;
        int tempInt;
        double tempDouble;
        String[] results = new String[6];

        StringBuilder localStringBuilder = new StringBuilder();

        // A negative value adds an S or W prefix and is made positive, so all later steps work on
        // magnitudes.
        if (lat < 0.0) {
            localStringBuilder.append("S");
            tempLat = lat * -1.0;
        } else {
            tempLat = lat;
        }

        if (lng < 0.0) {
            localStringBuilder.append("W");
            tempLng = lng * -1.0;
        } else {
            tempLng = lng;
        }

        // Latitude is scaled by 1.5 before its integer part is taken, and is written as two digits
        // when below 100, otherwise in brackets. Longitude at or above 100 has 100 subtracted and
        // is written as two digits; below 100 it is written in brackets.
        tempLat *= 1.5;

        tempInt = (int) tempLat;

        if (tempLat < 100.0) {
            localStringBuilder.append(String.format(Locale.US, "%1$02d", tempInt));
        } else {
            localStringBuilder.append(String.format(Locale.US, "[%1$02d]", tempInt));
        }

        if (tempLng >= 100.0) {
            tempLng -= 100.0;
            tempInt = (int) tempLng;
            localStringBuilder.append(String.format(Locale.US, "%1$02d", tempInt));
        } else {
            tempInt = (int) tempLng;
            localStringBuilder.append(String.format(Locale.US, "[%1$02d]", tempInt));
        }

        // Example with lat 35.5 and lng 139.75: lat becomes 53.25 and lng becomes 39.75, so level
        // 0 is "5339".
        results[0] = localStringBuilder.toString();

        // Each level takes the fractional parts and scales them, here by 8. In the example 0.25×8
        // = 2 and 0.75×8 = 6, giving "533926".
        tempLat = (tempLat - (int) tempLat) * 8.0;
        tempLng = (tempLng - (int) tempLng) * 8.0;
        localStringBuilder.append(String.valueOf((int) tempLat));
        localStringBuilder.append(String.valueOf((int) tempLng));

        results[1] = localStringBuilder.toString();

        // Scaled by 10. In the example both fractions are now 0, giving "53392600".
        tempLat = (tempLat - (int) tempLat) * 10.0;
        tempLng = (tempLng - (int) tempLng) * 10.0;
        localStringBuilder.append(String.valueOf((int) tempLat));
        localStringBuilder.append(String.valueOf((int) tempLng));

        results[2] = localStringBuilder.toString();

        tempLat = (tempLat - (int) tempLat) * 2.0;
        tempLng = ((tempLng - (int) tempLng) * 2.0);
        // The last three levels each append one digit equal to 2 × the latitude's integer part +
        // the longitude's integer part + 1, so 1 to 4. The example appends 1 each time, ending at
        // "53392600111".
        tempDouble = 2 * ((int) tempLat) + 1 + (int) tempLng;
        localStringBuilder.append(String.valueOf((int) tempDouble));

        results[3] = localStringBuilder.toString();

        tempLat = (tempLat - (int) tempLat) * 2.0;
        tempLng = ((tempLng - (int) tempLng) * 2.0);
        tempDouble = 2 * ((int) tempLat) + 1 + (int) tempLng;
        localStringBuilder.append(String.valueOf((int) tempDouble));

        results[4] = localStringBuilder.toString();

        tempLat = (tempLat - (int) tempLat) * 2.0;
        tempLng = ((tempLng - (int) tempLng) * 2.0);
        tempDouble = 2 * ((int) tempLat) + 1 + (int) tempLng;
        localStringBuilder.append(String.valueOf((int) tempDouble));

        results[5] = localStringBuilder.toString();

        return results;
    }

    /**
     * 緯度、経度からLocatorを取得(Stringから)
     * @param latStr 緯度(String)
     * @param lngStr 経度(String)
     * @return Locatorのリスト
     */
    public static String[] toGridLocatorFromStrings(final String latStr, final String lngStr) {
        // Returns null when either string is null, empty or not a number.
        if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr)) {
            double lat;
            double lng;
            try {
                lat = Double.parseDouble(latStr);
                lng = Double.parseDouble(lngStr);
            } catch (Exception e) {
                return null;
            }
            return toGridLocator(lat, lng);
        }
        return null;
    }
}
