package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static jp.evvetro.android.SdkJobsTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import jp.evvetro.android.constants.SenderIdProvider;
import jp.evvetro.android.obfuscated.beacon.LocationDataStore;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.schedule.ScheduleManager;
import jp.evvetro.android.tasks.BaseTask;
import jp.evvetro.android.tasks.HandlerThreadManager;
import jp.evvetro.android.tasks.TaskScheduler;
import stubs.sdk.SdkStubServer;

/**
 * S1-S3: the service start (permission request, registration at the SDK stand-in, listener),
 * the stop and state calls, and the settings with their checks; through the same public calls, a
 * tag notification, a server push and the S3 list alarm that the start sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PPSDKManagerTest.ShadowFirebaseInstanceId.class,
        instrumentedPackages = "com.google.firebase.iid")
public class PPSDKManagerTest {
    static final String FCM_TOKEN = "fcm-token-of-this-device";

    /** The FCM server is absent: the SDK's token request answers with this device's token. */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowFirebaseInstanceId {
        @Implementation
        protected String getToken(String authorizedEntity, String scope) {
            return FCM_TOKEN;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkStubServer server;
    private final Integer[] failure = new Integer[1];
    private final boolean[] success = new boolean[1];
    private final PPSDKManagerListener listener = new PPSDKManagerListener() {
        @Override
        public void onSuccessServiceStart() {
            success[0] = true;
        }

        @Override
        public void onFailureServiceStart(int errorCode) {
            failure[0] = errorCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1234567890:android:0123456789abcdef")
                .setProjectId("welroro-test").setApiKey("AIzaFake").build());
        server = new SdkStubServer(0);
        server.start();
        server.pointSdkHere();
        // A new process holds no credentials; the SDK keeps them in a static between the tests.
        IdentityManager identity = IdentityManager.getInstance(app);
        identity.appAuthKey = null;
        identity.accessKeyId = null;
        identity.secretAccessKey = null;
        identity.sessionToken = null;
        identity.expiration = null;
        // ScheduleManager keeps the context it was first given, an earlier test's application.
        Field scheduleManager = ScheduleManager.class.getDeclaredField("instance");
        scheduleManager.setAccessible(true);
        scheduleManager.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(SdkStubServer.API_URL_PROPERTY);
        System.clearProperty(SdkStubServer.S3_URL_PROPERTY);
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void startAsksForPermissionsThenRegistersTheDevice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PPSDKManager.serviceStartWithAppId(activity, "YOUR_PP_APP_ID", listener);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PPSDKManager.PERMISSION_STORAGE_REQUEST_CODE, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(PPSDKManager.isServiceStarted(app));
        assertEquals(0, server.calls("gettoken/"));

        grantPermissions();
        PPSDKManager.serviceStartWithAppId(activity, "YOUR_PP_APP_ID", listener);
        await(() -> success[0]);

        assertNull(failure[0]);
        assertTrue(PPSDKManager.isServiceStarted(app));
        assertEquals(1, server.calls("gettoken/"));
        String uuid = PPSDKManager.getPPUUID(app);
        assertNotNull(uuid);
        await(() -> FCM_TOKEN.equals(server.pushToken(uuid)));
        assertEquals(FCM_TOKEN, PPSDKManager.getDeviceToken(app));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(3585));
        // The user's state at the start waits to be sent with the visit logs.
        String user = LocationDataStore.getLocationsByKey(app, "ibeacon_act").get(0).sendLog;
        assertTrue(user, user.contains("&cp_type=ibeacon_act&cp_tccm=12100&cp_act=USER&cp_os="));
        assertTrue(user, user.contains("&cp_rmt_pm=1&cp_loc_pm=2&cp_bl_pm=0&cp_wf_pm=0"));
    }

    @Test
    public void startWithAnAppKeyTheServerRejectsReportsItsCode() throws Exception {
        grantPermissions();
        PPSDKManager.serviceStartWithAppId(app, "UNKNOWN_APP", listener);
        await(() -> failure[0] != null);

        assertEquals(Integer.valueOf(4001), failure[0]);
        assertFalse(success[0]);
        assertFalse(PPSDKManager.isServiceStarted(app));
    }

    @Test
    public void stopEndsTheServiceAndItsDetections() throws Exception {
        grantPermissions();
        PPSDKManager.serviceStartWithAppId(app, "YOUR_PP_APP_ID", listener);
        await(() -> success[0]);
        PPSDKManager.startGeofenceMonitoring(app);
        PPSDKManager.startBeaconDetection(app);
        assertTrue(PPSDKManager.isGeoAreaStarted(app));
        assertTrue(PPSDKManager.isBeaconStarted(app));
        drainSdkThreads();

        PPSDKManager.serviceStop(app);

        assertFalse(PPSDKManager.isServiceStarted(app));
        assertFalse(PPSDKManager.isGeoAreaStarted(app));
        assertFalse(PPSDKManager.isBeaconStarted(app));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNull(jobs.getPendingJob(3585));
        // Detection asked for while stopped is refused.
        PPSDKManager.startBeaconDetection(app);
        assertFalse(PPSDKManager.isBeaconStarted(app));

        // A new start brings the batches back.
        success[0] = false;
        PPSDKManager.serviceStartWithAppId(app, "YOUR_PP_APP_ID", listener);
        await(() -> success[0]);
        drainSdkThreads();
        assertNotNull(jobs.getPendingJob(3585));
        assertTrue(names(TaskScheduler.getInstance(app).getExecuteJobList(new Date(System.currentTimeMillis() + 60000L)))
                .contains("prepare.send.feedback.task"));
    }

    @Test
    public void settingsAreStoredAndBadValuesRefused() {
        PPSettingsManager.setAppValue(app, "abc123");
        assertEquals("abc123", PPSettingsManager.getAppValue(app));
        expectRefused(() -> PPSettingsManager.setAppValue(app, "abc-1"));
        expectRefused(() -> PPSettingsManager.setAppValue(app, repeat('a', 129)));
        assertEquals("abc123", PPSettingsManager.getAppValue(app));

        PPSettingsManager.setUserDataWithKey(app, "gender", "f");
        PPSettingsManager.setUserDataWithKey(app, "age", "30");
        assertEquals("f", PPSettingsManager.getUserDataWithKey(app, "gender"));
        assertEquals(2, PPSettingsManager.getUserDataHash(app).size());
        expectRefused(() -> PPSettingsManager.setUserDataWithKey(app, "", "x"));
        expectRefused(() -> PPSettingsManager.setUserDataWithKey(app, "tenletters", "x"));
        expectRefused(() -> PPSettingsManager.setUserDataWithKey(app, "gender", "f_m"));
        PPSettingsManager.setUserDataWithKey(app, "gender", null);
        assertNull(PPSettingsManager.getUserDataWithKey(app, "gender"));
        PPSettingsManager.clearUserData(app);
        assertTrue(PPSettingsManager.getUserDataHash(app).isEmpty());

        PPSettingsManager.setCustomId(app, "member-0001");
        assertEquals("member-0001", PPSettingsManager.getCustomId(app));
        expectRefused(() -> PPSettingsManager.setCustomId(app, repeat('c', 161)));

        assertTrue(PPSDKManager.isActiveNotification(app));
        PPSettingsManager.setIsActiveNotification(app, false);
        assertFalse(PPSDKManager.isActiveNotification(app));

        PPSettingsManager.setNotificationChannelName(app, "お知らせ");
        assertEquals("お知らせ", PPSettingsManager.getNotificationChannelName(app));
    }

    @Test
    public void tagNotificationShowsTheNoticeHandsAppDataOverAndKeepsTheDailyLimit() throws Exception {
        grantPermissions();
        PPSDKManager.serviceStartWithAppId(app, "YOUR_PP_APP_ID", listener);
        await(() -> success[0]);
        server.putObject("manager_v2/app_key/YOUR_PP_APP_ID/notice/geoarea/T001/notice_list.json.gz", "{"
                + "\"status_code\": 2000,"
                + "\"app_frequency_config\": {\"push_limit\": 2, \"push_interval_time\": 0, \"user_push_interval_time\": 0,"
                + " \"max_notice_count\": 0, \"ng_start_time\": \"00:00\", \"ng_end_time\": \"00:00\", \"repush_until_opened\": 0},"
                + "\"notices\": [{\"notice_id\": \"101\", \"title\": \"Welcome\", \"message\": \"Coins today\", \"url\": \"\","
                + " \"publish_start\": \"2020-01-01 00:00:00\", \"publish_end\": \"2099-12-31 23:59:59\"}],"
                + "\"condition_notices\": [],"
                + "\"data_notices\": [{\"notice_id\": \"102\", \"title\": \"Coupon\", \"message\": \"5% off\", \"url\": \"\","
                + " \"publish_start\": \"2020-01-01 00:00:00\", \"publish_end\": \"2099-12-31 23:59:59\", \"distribution_notice_data\": \"coupon=5\"}],"
                + "\"condition_data_notices\": []}");
        final List<PPNotification> appData = new ArrayList<>();
        final Integer[] noticeFailure = new Integer[1];
        PPNotificationListener notices = new PPNotificationListener() {
            @Override
            public void onFailureNotice(int errorCode) {
                noticeFailure[0] = errorCode;
            }

            @Override
            public void didReceiveExtraDataNotifications(List<PPNotification> notifications) {
                appData.addAll(notifications);
            }
        };
        PPTagInf tag = new PPTagInf("T001", "geoarea", null, new PPElementInf("g", "1"));

        PPSDKManager.sendTagNotification(app, tag, notices);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).size() == 1 && appData.size() == 1);
        assertEquals("Welcome", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
        assertEquals("102", appData.get(0).getId());
        assertEquals("coupon=5", appData.get(0).getExtraData());
        assertNull(noticeFailure[0]);

        // The list allows two notices a day: the next call is held back before the list is read.
        PPSDKManager.sendTagNotification(app, tag, notices);
        await(() -> noticeFailure[0] != null);
        assertEquals(Integer.valueOf(1012), noticeFailure[0]);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void aServerPushFromTheSdkSenderIsShown() throws Exception {
        grantPermissions();
        PPSDKManager.serviceStartWithAppId(app, "YOUR_PP_APP_ID", listener);
        await(() -> success[0]);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle other = new Bundle();
        other.putString("from", "999999999999");
        other.putString("request_type", "serverPush");
        other.putString("pp2_asns_notice_id", "200");
        other.putString("pp2_asns_title", "Not ours");
        other.putString("pp2_asns_message", "From another sender");
        PPSDKManager.onMessageReceived(app, new RemoteMessage(other));

        Bundle push = new Bundle();
        push.putString("from", SenderIdProvider.getSenderId());
        push.putString("request_type", "serverPush");
        push.putString("pp2_asns_notice_id", "201");
        push.putString("pp2_asns_title", "Sale");
        push.putString("pp2_asns_message", "Today only");
        PPSDKManager.onMessageReceived(app, new RemoteMessage(push));

        await(() -> shadowOf(manager).size() == 1);
        assertEquals("Sale", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void aUserAppNotificationClickWithoutItsIdIsRefused() throws Exception {
        final Integer[] clickFailure = new Integer[1];
        PPSDKManager.didClickUserAppNotification(app, "", errorCode -> clickFailure[0] = errorCode);
        await(() -> clickFailure[0] != null);
        assertEquals(Integer.valueOf(1001), clickFailure[0]);
    }

    @Test
    public void theS3ListAlarmSetAtTheStartSyncsTheAppConfigWhenItFires() throws Exception {
        grantPermissions();
        PPSDKManager.serviceStartWithAppId(app, "YOUR_PP_APP_ID", listener);
        await(() -> success[0]);
        ShadowAlarmManager.ScheduledAlarm alarm = s3ListAlarm();
        assertNotNull(alarm);
        int before = server.calls("manager_v2/app_key/YOUR_PP_APP_ID/app_config.json.gz");

        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        await(() -> server.calls("manager_v2/app_key/YOUR_PP_APP_ID/app_config.json.gz") > before);
        // The receiver's work ends by setting the alarm again, one interval after this sync.
        await(() -> s3ListAlarm().triggerAtTime > alarm.triggerAtTime);
    }

    private ShadowAlarmManager.ScheduledAlarm s3ListAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("get_s3_list_alarm".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static List<String> names(List<BaseTask> tasks) {
        List<String> names = new ArrayList<>();
        for (BaseTask task : tasks) {
            names.add(task.getTaskName());
        }
        return names;
    }

    private void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Waits until the SDK's threads have run what was posted to them so far. */
    private void drainSdkThreads() throws Exception {
        HandlerThreadManager threads = HandlerThreadManager.getInstance(app);
        for (Consumer<Runnable> thread : Arrays.<Consumer<Runnable>>asList(
                threads::runOnMainThread, threads::runOnBeaconThread, threads::runOnGeoAreaThread,
                threads::runOnNotificationThread)) {
            CountDownLatch done = new CountDownLatch(1);
            thread.accept(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    private static void expectRefused(Runnable call) {
        try {
            call.run();
            fail("accepted");
        } catch (IllegalArgumentException expected) {
            // refused as the check says
        }
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }
}
