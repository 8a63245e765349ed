/*
 * Writes debug messages to Logcat under the fixed tag "PPSDK".
 */
package jp.co.welroro.util;

import android.util.Log;

public class PPSDKLog {
    private static final String DEFAULT_TAG = "PPSDK";

    public static void d(String message) {
        Log.d(DEFAULT_TAG, message);
    }

}
