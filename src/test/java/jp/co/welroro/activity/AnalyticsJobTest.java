package jp.co.welroro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.welroro.common.MyApplication;
import jp.co.welroro.data.dao.TutorialDao;

/** Analytics: the events the app hands to Firebase Analytics, and the screen-view count. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsJobTest.Events.class, instrumentedPackages = "com.google.firebase.analytics")
public class AnalyticsJobTest {
    /** Keeps what the app logs; Firebase's own upload needs its servers. */
    @Implements(FirebaseAnalytics.class)
    public static class Events {
        public static final List<String> logged = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            String key = params == null ? null : params.keySet().iterator().next();
            logged.add(key == null ? name : name + "/" + key + "=" + params.get(key));
        }
    }

    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void eventsAndTheScreenCountOfARun() {
        StandIns.loginHanako();
        TutorialDao.getInstance().saveNonDisplay(RuntimeEnvironment.getApplication(), true);
        Events.logged.clear();
        Robolectric.buildActivity(EntryActivity.class).setup();
        assertEquals("SessionStart", Events.logged.get(0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerJobTest.tapDrawerRow(main, 2);
        assertTrue(Events.logged.contains("buttonName/buttonName=HomeTab"));
        assertTrue(Events.logged.contains("buttonName/buttonName=MenuIcon"));
        assertTrue(Events.logged.contains("buttonName/buttonName=AppSettingsMenuItem"));
        assertTrue(Events.logged.contains("ApplicationSetting"));
        long screens = Events.logged.stream().filter(e -> e.equals("Home") || e.equals("ApplicationSetting")).count();
        SharedPreferences log = main.getSharedPreferences("FIREBASE_LOG", Context.MODE_PRIVATE);
        assertEquals(screens, log.getInt("_pref_screen_count", 0));

        // The next start of the app reports the run's count and begins a new one.
        main.getApplication().onCreate();
        assertEquals("TotalScreensViewed/NumberOfScreens=" + screens, Events.logged.get(Events.logged.size() - 1));
        assertEquals(0, log.getInt("_pref_screen_count", -1));
    }
}
