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
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import jp.evvetro.android.activity.logger.PPLoggerSettingActivity;
import jp.evvetro.android.logger.activity.PPLoggerOptinActivity;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.database2.LocationDatabaseHolder;
import jp.evvetro.android.obfuscated.database3.LogDao;
import jp.evvetro.android.obfuscated.jobs.AreaLogTask;
import jp.evvetro.android.obfuscated.jobs.BaseTask;
import stubs.sdk.SdkStubServer;

/**
 * S12: the logger's opt-in screen, its start arming the alarm whose receipt registers the
 * logger's jobs, and its logs reaching the SDK stand-in's log upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PPLoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The logger's settings live in statics: a new process reads them afresh, stopped. */
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(PPLogger.class, "logger", null);
        PPLoggerCfgManager.releaseManager();
        PPLogger.getLogger(app).stop();
    }

    @Test
    public void optedInUserIsAskedOnceAndAgreeingStartsLogging() {
        PPLogger logger = PPLogger.getLogger(app);
        logger.setOptin(true);
        // Ticked on the settings screen, logging waits for the answer.
        logger.showSetting();
        ActivityController<PPLoggerSettingActivity> setting = Robolectric.buildActivity(PPLoggerSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        CheckBox logging = (CheckBox) ((ViewGroup) ((ViewGroup) setting.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        logging.performClick();
        assertFalse(logging.isChecked());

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
        setting.pause().resume();
        assertTrue(logging.isChecked());
        logger.start();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void decliningKeepsLoggingOffAndTheNextStartAsksAgain() {
        PPLogger logger = PPLogger.getLogger(app);
        logger.setOptin(true);
        logger.start();
        PPLoggerOptinActivity screen = Robolectric.buildActivity(PPLoggerOptinActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();

        logger.start();
        assertFalse(logger.getStartFlag());
        assertNotNull(shadowOf(app).getNextStartedActivity());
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

    @Test
    public void sendLogTaskHandsTheLoggerLogsToTheUpload() throws Exception {
        SdkStubServer server = new SdkStubServer(0);
        server.start();
        server.pointSdkHere();
        try {
            // A new process opens this test's log database, not one an earlier test left open.
            ReflectionHelpers.setStaticField(LocationDatabaseHolder.class, "instance", null);
            IdentityManager.getInstance(app).appAuthKey = "YOUR_PP_APP_ID";
            LogDao.saveLog(app, "cp_act=vl_user&ex_id=device-1");

            BaseTask task = new AreaLogTask();
            task.execute(app, null, new Date(), 1440);

            assertTrue(task.isExecuted());
            assertEquals(1, server.logs().size());
            assertEquals("cp_act=vl_user&ex_id=device-1", server.logs().get(0).getString("log"));
            assertTrue(LogDao.queryLogsBefore(app, new Date(System.currentTimeMillis() + 1000L)).isEmpty());
        } finally {
            server.stop();
            System.clearProperty(SdkStubServer.API_URL_PROPERTY);
            System.clearProperty(SdkStubServer.S3_URL_PROPERTY);
        }
    }
}
