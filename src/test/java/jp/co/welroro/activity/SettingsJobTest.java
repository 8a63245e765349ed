package jp.co.welroro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.co.welroro.R;
import jp.co.welroro.fragment.NotificationSettingsFragment;

/** Notification settings: the four push switches and location, read from and written to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private static final int ON = 3;
    private static final int OFF = 1;

    @Rule
    public StandIns standIns = new StandIns();

    /** A finger's tap on the bar at x. */
    private static void tap(View bar, float x) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
        StandIns.waitFor(() -> true);
    }

    @Test
    public void switchesShowAndChangeTheMembersSettings() {
        StandIns.loginHanako();
        // Location follows the permission, which the user gave at the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View screen = DrawerJobTest.tapDrawerRow(main, 2).getView();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationSettingsFragment);
        SeekBar coupon = screen.findViewById(R.id.seekBar_coupon);
        SeekBar location = screen.findViewById(R.id.seekBar_location);
        StandIns.waitFor(() -> coupon.getProgress() == ON);
        assertEquals(ON, ((SeekBar) screen.findViewById(R.id.seekBar_lottery)).getProgress());
        assertEquals(ON, location.getProgress());
        StandIns.waitFor(() -> standIns.server.settings(StandIns.HANAKO_UUID)[4] == 1);

        tap(coupon, 0);
        assertEquals(OFF, coupon.getProgress());
        StandIns.waitFor(() -> standIns.server.settings(StandIns.HANAKO_UUID)[0] == 0);

        // The permission taken back in the system settings while the app was away.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.pause().resume();
        StandIns.waitFor(() -> location.getProgress() == OFF);
        assertEquals(OFF, coupon.getProgress());
        StandIns.waitFor(() -> standIns.server.settings(StandIns.HANAKO_UUID)[4] == 0);
        assertArrayEquals(new int[]{0, 1, 1, 1, 0}, standIns.server.settings(StandIns.HANAKO_UUID));

        // Tapping the location switch asks to change it in the system settings.
        tap(location, 0);
        DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("location_settings_change_alert");
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> true);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:jp.co.welroro", settings.getDataString());
        assertEquals(OFF, location.getProgress());
    }

    @Test
    public void aBarTappedAfterAFailedFetchDoesNothing() {
        StandIns.loginHanako();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stand-in is gone, so the settings fetch fails.
        standIns.server.stop();
        View screen = DrawerJobTest.tapDrawerRow(main, 2).getView();
        StandIns.waitFor(() -> main.getString(R.string.msgi00000008_w).equals(ShadowToast.getTextOfLatestToast()));
        SeekBar coupon = screen.findViewById(R.id.seekBar_coupon);
        tap(coupon, coupon.getWidth() - 1);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationSettingsFragment);
    }
}
