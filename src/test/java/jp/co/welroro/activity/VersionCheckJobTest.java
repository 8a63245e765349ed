package jp.co.welroro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The forced-update check against the version file of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckJobTest {
    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void aNewerVersionFileForcesTheUpdate() {
        // The version file is read at once, so that each resume's check has ended when the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StandIns.loginHanako();
        standIns.server.setAppVersion("1.0.0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandIns.waitFor(() -> true);
        assertNull("the app's own version 1.0 asks for nothing", ShadowAlertDialog.getLatestAlertDialog());

        standIns.server.setAppVersion("1.1");
        controller.pause().resume();
        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.1 is out. Please update the app.", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> true);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=jp.co.welroro", store.getDataString());
        assertTrue(controller.get().isFinishing());
    }
}
