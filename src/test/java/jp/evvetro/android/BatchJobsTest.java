package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.evvetro.android.SdkJobsTestBase.await;
import static jp.evvetro.android.SdkJobsTestBase.runJob;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.evvetro.android.obfuscated.beacon.BeaconRecordAccess;
import jp.evvetro.android.obfuscated.beacon.LocationDataStore;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.manager.S3Manager;
import jp.evvetro.android.obfuscated.prefs.AdjustmentLogQuery;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.BatchAlarmSetter;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.statistics.AdjustmentJob;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.schedule.PPJobService;
import jp.evvetro.android.schedule.ScheduleManager;
import jp.evvetro.android.tasks.AdjustmentLogTask;
import jp.evvetro.android.tasks.AppConfigManager;
import jp.evvetro.android.tasks.BatchTaskManager;
import jp.evvetro.android.tasks.PPScheduleReceiver;
import jp.evvetro.android.tasks.TaskScheduler;
import jp.evvetro.android.tasks.ThreeHourBatchTask;
import stubs.sdk.SdkStubServer;

/**
 * S11: the batch layer as Android runs it. JobScheduler's jobs 3585, 3586 and 3588 go through
 * PPJobService with the parameters the registered JobInfo gives, the alarms through
 * PPScheduleReceiver; Robolectric's JobScheduler and AlarmManager shadows play the system, the SDK
 * stand-in the servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatchJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkStubServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkStubServer(0);
        server.start();
        server.pointSdkHere();
        IdentityManager identity = IdentityManager.getInstance(app);
        identity.appAuthKey = identity.accessKeyId = identity.secretAccessKey = identity.sessionToken = identity.expiration = null;
        // Each test is a new process: these singletons keep the context they were first given.
        for (Class<?> singleton : new Class<?>[] {ScheduleManager.class, TaskScheduler.class, S3Manager.class,
                AppConfigManager.class, AdjustmentLogTask.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        BatchTaskManager.clearInstance();
        // Bound to this test's context before any work a former test left queued can bind them.
        ScheduleManager.getInstance(app);
        AppConfigManager.getInstance(app);
        AdjustmentLogTask.getInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SdkJobsTestBase.startSdk(app);
    }

    @After
    public void tearDown() {
        PPSDKManager.serviceStop(app);
        server.stop();
        System.clearProperty(SdkStubServer.API_URL_PROPERTY);
        System.clearProperty(SdkStubServer.S3_URL_PROPERTY);
    }

    @Test
    public void networkJobRefreshesCredentialsSyncsTheConfigAndSendsTheWaitingLogs() throws Exception {
        // A notice shown before the job ran waits in the log store, an error seen twice in the record store.
        ErrorLogger.saveImpLog(app, "101", "Welcome", "Coins today", "local", "g", "T001", "1");
        ErrorLogger.log(app, "java.io.IOException: timeout");
        ErrorLogger.log(app, "java.io.IOException: timeout");
        // The credentials have less than a day left, so the job asks for new ones.
        IdentityManager identity = IdentityManager.getInstance(app);
        String oldToken = identity.sessionToken;
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        identity.expiration = utc.format(new Date(System.currentTimeMillis() + 43200000L));

        PPJobService service = runJob(app, 3585);

        assertEquals(2, server.calls("gettoken/"));
        assertFalse(oldToken.equals(identity.sessionToken));
        assertEquals(2000, PrefsStore.getInt(app, "pp_app_config", "status_code", -1));
        assertEquals(3600000L, AppConfigPrefs.getS3ListUpdateInterval(app));
        assertTrue(BatchAlarmSetter.getLastJobTime(app, true) > 0);
        // The feedback task, due from the start, sends the log and the store lets it go.
        await(() -> sent("IMP", "notice_id=101"));
        assertTrue(sent("IMP", "ver=1.21.00&"));
        await(() -> LocationDataStore.getLocationList(app).isEmpty());
        await(() -> sent("error", "cp_act=ppm2_error") && BeaconRecordAccess.getAllRecords(app).isEmpty());
        assertTrue(sent("error", "error_name=java.io.IOException%3A%20timeout&"));
        assertTrue(sent("error", "duplicate_count=1"));
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void offlineJobResetsTheDetectCountsOnceADayHasPassed() throws Exception {
        PrefsStore.put(app, "pp_app_config", "geoarea_detect_limit", 3);
        PrefsStore.put(app, "pp_app_config", "pp_geoarea_detect_count", 3);
        assertTrue(AppConfigManager.getInstance(app).isGeoAreaLimitReached());
        long midnight = PrefsStore.getLong(app, "pp_app_config", "pp_config_limit_reset_date_time");
        assertTrue(midnight > 0);

        // Still the same day: the counts stay.
        runJob(app, 3586);
        assertEquals(3, AppConfigPrefs.getGeoareaDetectCount(app));
        assertTrue(BatchAlarmSetter.getLastJobTime(app, false) > 0);

        // The stored reset is a day old: the next run clears the counts and moves the reset on.
        PrefsStore.put(app, "pp_app_config", "pp_config_limit_reset_date_time", midnight - 86400000L);
        runJob(app, 3586);
        assertEquals(0, AppConfigPrefs.getGeoareaDetectCount(app));
        assertFalse(AppConfigManager.getInstance(app).isGeoAreaLimitReached());
        assertEquals(midnight, PrefsStore.getLong(app, "pp_app_config", "pp_config_limit_reset_date_time"));
    }

    @Test
    public void theThreeHourTaskFollowsBluetoothOffAndOnAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BeaconDetectionTest.bluetooth(app, true);
        PPSDKManager.startBeaconDetection(app);
        assertTrue(AppStateUtil.isBeaconDetecting(app));
        // The running process's batch manager has registered its tasks already.
        BatchTaskManager.getInstance(app);

        // Three hours on, the task is due and Bluetooth is off: the detection is marked off.
        BeaconDetectionTest.bluetooth(app, false);
        TaskScheduler.getInstance(app).scheduleWithDelay(new ThreeHourBatchTask(), 0L, 10800000L);
        runJob(app, 3586);
        await(() -> !AppStateUtil.isBeaconDetecting(app));
        assertTrue(PPSDKManager.isBeaconStarted(app));

        // Three hours later Bluetooth is back: the detection is requested again.
        BeaconDetectionTest.bluetooth(app, true);
        TaskScheduler.getInstance(app).scheduleWithDelay(new ThreeHourBatchTask(), 0L, 10800000L);
        runJob(app, 3586);
        await(() -> AppStateUtil.isBeaconDetecting(app));
    }

    @Test
    public void theDailyTaskPurgesLogsPastTheirLifetimeWhenTheyCouldNotBeSent() throws Exception {
        PrefsStore.put(app, "pp_app_config", "cache_log_lifetime", 2);
        ErrorLogger.saveImpLog(app, "103", "Old", "Kept too long", "local", "g", "T001", "1");
        Thread.sleep(2100);
        ErrorLogger.saveImpLog(app, "104", "New", "Just shown", "local", "g", "T001", "1");
        // The server is out of reach, so the feedback task keeps both logs.
        server.stop();

        // The batch alarm runs the due tasks: the daily one drops the log older than two seconds.
        receive("jp.pp.android.schedulemanager.update.time");
        await(() -> LocationDataStore.getLocationList(app).size() == 1);
        Thread.sleep(300);
        assertEquals(1, LocationDataStore.getLocationList(app).size());
        assertTrue(LocationDataStore.getLocationList(app).get(0).sendLog.contains("notice_id=104"));
        assertTrue(BatchAlarmSetter.getBatchLastRunTimes(app).get("batch.date") > 0);
    }

    @Test
    public void aKeptNoticeLogSchedulesItsSendJobWhichSendsItsTypeAndDropsItsRecord() throws Exception {
        ErrorLogger.saveImpLog(app, "102", "Coupon", "5% off", "local", "g", "T001", "1");
        assertNotNull(jobScheduler().getPendingJob(3588));
        long sendTime = impSendTime();
        assertTrue(sendTime > 0 && sendTime <= System.currentTimeMillis() + 1800000L);
        // A second log of the type goes with the send already scheduled.
        ErrorLogger.saveImpLog(app, "103", "Coupon", "10% off", "local", "g", "T001", "1");
        assertEquals(sendTime, impSendTime());

        runJob(app, 3588);

        await(() -> sent("IMP", "notice_id=102") && sent("IMP", "notice_id=103"));
        assertFalse(AdjustmentLogQuery.getJobIds(app).contains(3588));
    }

    /** The send time of the one job kept for the notice logs. */
    private long impSendTime() {
        long sendTime = -1L;
        for (AdjustmentJob job : AdjustmentLogQuery.queryAllJobs(app)) {
            if ("IMP".equals(job.getLogType())) {
                assertEquals(-1L, sendTime);
                sendTime = job.getSendTime();
            }
        }
        return sendTime;
    }

    @Test
    public void theJobCheckSendsALogWhoseSendTimeHasPassedAndCancelsItsJob() throws Exception {
        ErrorLogger.saveImpLog(app, "105", "Coupon", "5% off", "local", "g", "T001", "1");
        // The device slept past the send time.
        AdjustmentLogQuery.saveJob(app, 3588, System.currentTimeMillis() - 60000L, "IMP");

        receive("jp.pp.android.schedulemanager.batch.job.check");

        await(() -> sent("IMP", "notice_id=105") && !AdjustmentLogQuery.getJobIds(app).contains(3588));
        assertNull(jobScheduler().getPendingJob(3588));
    }

    @Test
    public void alarmsResyncTheListsAndReRegisterStaleJobs() throws Exception {
        int listings = server.calls("list");
        // The S3 list alarm syncs, its last listing being long past, and fetches the config.
        BatchAlarmSetter.saveS3ListRequestTime(app, 1L);
        receive("get_s3_list_alarm");
        await(() -> PrefsStore.getInt(app, "pp_app_config", "status_code", -1) == 2000);
        assertTrue(server.calls("list") > listings);

        // Neither batch job has run for nine hours: the job check registers both anew.
        final long now = System.currentTimeMillis();
        BatchAlarmSetter.setLastJobTime(app, now - 32400000L, true);
        BatchAlarmSetter.setLastJobTime(app, now - 32400000L, false);
        receive("jp.pp.android.schedulemanager.batch.job.check");
        await(() -> BatchAlarmSetter.getLastJobTime(app, true) >= now && BatchAlarmSetter.getLastJobTime(app, false) >= now);
        assertNotNull(jobScheduler().getPendingJob(3585));
        assertNotNull(jobScheduler().getPendingJob(3586));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    private boolean sent(String type, String part) throws Exception {
        for (JSONObject log : server.logs()) {
            if (type.equals(log.getString("log_type")) && log.getString("log").contains(part)) {
                return true;
            }
        }
        return false;
    }

    private JobScheduler jobScheduler() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** An alarm as AlarmManager fires it: the explicit broadcast to PPScheduleReceiver. */
    private void receive(String action) {
        app.sendBroadcast(new Intent(action).setClass(app, PPScheduleReceiver.class));
    }
}
