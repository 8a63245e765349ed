package jp.co.welroro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.common.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A20: the foreground activity hears the network go and come back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionReceiverTest {
    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void goingOfflineShowsTheToastAndComingBackMarksTheAppOnline() {
        StandIns.loginHanako();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyApplication application = (MyApplication) main.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.msgi00000008_w), ShadowToast.getTextOfLatestToast());
        assertFalse(application.getConnected());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.waitFor(application::getConnected);
        assertTrue(application.getConnected());
    }
}
