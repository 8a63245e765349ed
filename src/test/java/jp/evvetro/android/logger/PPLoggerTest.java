package jp.evvetro.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.evvetro.android.logger.activity.PPLoggerOptinActivity;

/**
 * S12: the logger's opt-in screen, and its start arming the alarm whose receipt registers the
 * logger's jobs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PPLoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The logger's settings live in statics across the tests of this class: start stopped. */
    @Before
    public void setUp() {
        PPLogger.getLogger(app).stop();
    }

    @Test
    public void optedInUserIsAskedOnceAndAgreeingStartsLogging() {
        PPLogger logger = PPLogger.getLogger(app);
        logger.setOptin(true);
        logger.start();

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertNotNull(shown);
        assertEquals(PPLoggerOptinActivity.class.getName(), shown.getComponent().getClassName());
        assertFalse(logger.getStartFlag());

        ActivityController<PPLoggerOptinActivity> controller = Robolectric.buildActivity(PPLoggerOptinActivity.class, shown).setup();
        ViewGroup layout = (ViewGroup) controller.get().findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) layout.getChildAt(0);
        buttons.getChildAt(1).performClick();

        assertTrue(controller.get().isFinishing());
        assertTrue(logger.getStartFlag());
        logger.start();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startArmsTheAlarmThatRegistersTheLoggerJobs() throws Exception {
        PPLogger.getLogger(app).start();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("jp.evvetro.android.logger.action.PP_LOGGER_ACTION", fired.getAction());

        new PPLoggerReceiver().onReceive(app, fired);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        long end = System.currentTimeMillis() + 10000;
        while ((jobs.getPendingJob(2432) == null || jobs.getPendingJob(2433) == null) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(jobs.getPendingJob(2432));
        assertNotNull(jobs.getPendingJob(2433));
    }
}
