package jp.co.welroro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsAndTracksForegroundAndAppInfo() {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(application, MyApplication.getContext());
        assertEquals(0, application.getSharedPreferences("FIREBASE_LOG", Context.MODE_PRIVATE).getInt("_pref_screen_count", -1));

        // Twice: the app goes to the background each time its last activity stops.
        for (int i = 0; i < 2; i++) {
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
            assertTrue(application.isForeground());
            activity.stop();
            assertFalse(application.isForeground());
        }

        application.initAppInfo();
        assertEquals("jp.co.welroro", application.getAppInfo().getBundleId());
        assertEquals("Android", application.getAppInfo().getOs());
    }
}
