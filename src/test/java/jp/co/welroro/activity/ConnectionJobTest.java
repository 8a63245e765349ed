package jp.co.welroro.activity;

import static org.junit.Assert.assertEquals;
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

/** Offline: the screens' network checks tell of it until the connection is back. */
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
    public void offlineTheResumeChecksTellOfIt() {
        // The broadcasts' own toast and flag are ConnectionReceiverTest's.
        StandIns.loginHanako();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        network(main, null);
        controller.pause().resume();
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        network(main, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int toasts = ShadowToast.shownToastCount();
        controller.pause().resume();
        StandIns.waitFor(() -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
