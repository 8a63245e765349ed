/*
 * Sends Firebase Analytics events for screen views, app session starts, button clicks and a
 * total-screens-viewed count, each through the FirebaseAnalytics instance for the given context.
 * One lazily created shared instance carries the instance methods, while the screen-view counter
 * is static and shared by all of them. Each screen-view event bumps that counter and writes it to
 * the FIREBASE_LOG preferences. initializeScreenViewCount seeds the counter from a saved value and
 * zeroes the stored one.
 */
package jp.co.welroro.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.welroro.common.FirebaseLogConstants;

public class FirebaseAnalyticsLog {

    private static FirebaseAnalyticsLog mFirebaseAnalyticsLog;
    private static final String KEY_SCREEN_VIEWED = "screenName";
    private static final String KEY_NEW_APP_SESSION_STARTED = "SessionStart";
    private static final String KEY_BUTTON_CLICKED = "buttonName";
    private static final String KEY_TOTAL_SCREEN_VIEWED = "TotalScreensViewed";

    private static int screenViewCount = 0;

    public static final String PREF_NAME = "FIREBASE_LOG";
    public static final String PREF_SCREEN_COUNT = "_pref_screen_count";

    /**
     * Created on the first call and reused afterwards, with no locking.
     */
    public static FirebaseAnalyticsLog getInstance() {
        if (mFirebaseAnalyticsLog == null) {
            mFirebaseAnalyticsLog = new FirebaseAnalyticsLog();
        }

        return mFirebaseAnalyticsLog;
    }

    private static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    public static void sendScreenViewedLog(Activity activity, String screenName) {
        // The screen name also serves as the screen class override.
        getFirebaseAnalytics(activity).setCurrentScreen(activity, screenName, screenName);
    }

    public void sendScreenViewLogEvent(Activity activity, String screenName) {
        // With initializeScreenViewCount(5, prefs) run first, the next call stores 6.
        screenViewCount++;
        SharedPreferences preferences = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().putInt(PREF_SCREEN_COUNT, screenViewCount).apply();
        // The screen name itself is the event name, sent with no parameters.
        getFirebaseAnalytics(activity).logEvent(screenName, null);
    }

    public void sendNewAppSessionStartedLogEvent(Activity activity) {
        getFirebaseAnalytics(activity).logEvent(KEY_NEW_APP_SESSION_STARTED, null);
    }

    public void sendButtonClickLogEvent(Activity activity, String buttonName) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BUTTON_CLICKED, buttonName);
        getFirebaseAnalytics(activity).logEvent(KEY_BUTTON_CLICKED, bundle);
    }

    public void sendTotalScreenViewLogEvent(Context context, int totalViewCount) {
        Bundle bundle = new Bundle();
        // The count goes under the constant's key, while KEY_TOTAL_SCREEN_VIEWED serves as the
        // event name.
        bundle.putInt(FirebaseLogConstants.EVG_TOTAL_SCREENS_VIEWED, totalViewCount);
        getFirebaseAnalytics(context).logEvent(KEY_TOTAL_SCREEN_VIEWED, bundle);
    }

        public static void initializeScreenViewCount(int savedCount, SharedPreferences preferences) {
        // The stored count drops to 0 until the next screen view writes savedCount + 1 back.
        preferences.edit().putInt(PREF_SCREEN_COUNT, 0).apply();
        screenViewCount = savedCount;
    }
}
