package jp.co.welroro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import jp.co.welroro.R;
import jp.co.welroro.common.MyApplication;

/** Offline and online again (A20), as the system broadcasts the connectivity changes. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobTest {
    @Rule
    public StandIns standIns = new StandIns();

    private static void network(MainActivity main, NetworkInfo info) {
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.waitFor(() -> true);
    }

    @Test
    public void goingOfflineAndBackIsTold() {
        StandIns.loginHanako();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MyApplication application = (MyApplication) main.getApplication();

        network(main, null);
        assertEquals(main.getString(R.string.msgi00000008_w), ShadowToast.getTextOfLatestToast());
        assertFalse(application.getConnected());
        // Offline, the checks of the next resume say there is no connection.
        controller.pause().resume();
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        int toasts = ShadowToast.shownToastCount();
        network(main, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(application.getConnected());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
