package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.activity.logger.PPLoggerSettingActivity;
import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.logger.PPLoggerCfgManager;
import jp.evvetro.android.logger.PPLoggerJobService;
import jp.evvetro.android.logger.PPLoggerReceiver;

/**
 * S12: the logger switched on with its data sources: its alarm registers jobs 2433 (vl_user and
 * vl_area logs of the device's location, fed here) and 2432 (their upload to the SDK stand-in),
 * run as JobScheduler runs them; its settings screen; PPLoggerReceiver re-arms the alarm after a
 * boot or a clock change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SdkJobsTestBase.ShadowFirebaseInstanceId.class,
        instrumentedPackages = "com.google.firebase.iid")
public class LoggerJobTest extends SdkJobsTestBase {
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** A new process: the logger and its settings are read afresh. */
    @Before
    public void freshLogger() {
        ReflectionHelpers.setStaticField(PPLogger.class, "logger", null);
        PPLoggerCfgManager.releaseManager();
    }

    @Test
    public void theLoggerJobsLogTheUserAndEachFedLocationAndSendThem() throws Exception {
        startSdk();
        PPLogger logger = PPLogger.getLogger(app);
        logger.setDataSource("vl_user", true);
        logger.setDataSource("vl_area", true);
        // Area logs and their upload on every run.
        logger.setCfgInterval("vl_area", 0);
        logger.setCfgInterval("send_log_task", 0);
        feedLocation(35.6813, 139.7672);
        logger.start();
        new PPLoggerReceiver().onReceive(app, shadowOf(loggerAlarm().operation).getSavedIntent());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await(() -> jobs.getPendingJob(2432) != null && jobs.getPendingJob(2433) != null);

        feedLocation(35.69, 139.7);
        runJob(jobs, 2433);
        runJob(jobs, 2432);

        List<String> sent = new ArrayList<>();
        for (JSONObject log : server.logs()) {
            sent.add(log.getString("log"));
        }
        assertEquals(1, count(sent, "cp_act=vl_user"));
        assertEquals(1, count(sent, "cp_act=vl_area", "lat=35.6813", "lon=139.7672"));
        assertEquals(1, count(sent, "cp_act=vl_area", "lat=35.69", "lon=139.7"));
    }

    @Test
    public void theSettingScreenSwitchesLoggingAndItsDataSources() {
        PPLogger logger = PPLogger.getLogger(app);
        logger.start();
        logger.showSetting();

        Intent shown = shadowOf(app).getNextStartedActivity();
        PPLoggerSettingActivity screen = Robolectric.buildActivity(PPLoggerSettingActivity.class, shown).setup().get();
        ViewGroup boxes = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        CheckBox logging = (CheckBox) boxes.getChildAt(0);
        assertTrue(logging.isChecked());
        for (int i = 1; i < boxes.getChildCount(); i++) {
            CheckBox source = (CheckBox) boxes.getChildAt(i);
            if ("vl_area".contentEquals(source.getText())) {
                assertFalse(source.isChecked());
                source.performClick();
            }
        }
        assertTrue(logger.getDataSource("vl_area"));
        logging.performClick();
        assertFalse(logger.getStartFlag());
        assertNull(loggerAlarm());
    }

    @Test
    public void withoutLocationPermissionTheAreaBoxStaysOff() {
        // PackageManager grants the app what its manifest asks for: location is taken out of it.
        String[] asked = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions;
        for (int i = 0; i < asked.length; i++) {
            asked[i] = asked[i].endsWith("_LOCATION") ? "" : asked[i];
        }
        PPLogger.getLogger(app).showSetting();
        PPLoggerSettingActivity screen = Robolectric.buildActivity(PPLoggerSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        CheckBox area = (CheckBox) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        area.performClick();
        assertFalse(area.isChecked());
        assertFalse(PPLogger.getLogger(app).getDataSource("vl_area"));
    }

    @Test
    public void bootAndClockChangesReArmTheLoggerWhileItIsOn() {
        PPLogger logger = PPLogger.getLogger(app);
        logger.start();

        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED}) {
            long now = System.currentTimeMillis();
            new PPLoggerReceiver().onReceive(app, new Intent(action));
            ShadowAlarmManager.ScheduledAlarm alarm = loggerAlarm();
            assertNotNull(alarm);
            // Two minutes on, as the device settles.
            assertTrue(alarm.triggerAtTime >= now + 120000 && alarm.triggerAtTime < now + 130000);
        }

        logger.stop();
        new PPLoggerReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(loggerAlarm());
    }

    private ShadowAlarmManager.ScheduledAlarm loggerAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("jp.evvetro.android.logger.action.PP_LOGGER_ACTION".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private void feedLocation(double latitude, double longitude) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(15);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
    }

    /** Runs the pending job as JobScheduler hands it to PPLoggerJobService. */
    private static void runJob(JobScheduler jobs, int jobId) throws Exception {
        JobParameters params = new JobParameters(null, null, jobId, jobs.getPendingJob(jobId).getExtras(),
                null, null, 0, false, false, false, null, null, null);
        final PPLoggerJobService service = Robolectric.setupService(PPLoggerJobService.class);
        assertTrue(service.onStartJob(params));
        await(() -> shadowOf(service).getIsJobFinished());
    }

    private static int count(List<String> logs, String... parts) {
        int n = 0;
        for (String log : logs) {
            boolean all = true;
            for (String part : parts) {
                all &= log.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }
}
