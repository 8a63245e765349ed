package jp.evvetro.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.database2.LocationDatabaseHolder;
import jp.evvetro.android.obfuscated.database2.NotificationDatabaseHelper;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.schedule.PPJobService;
import jp.evvetro.android.tasks.FcmManager;
import stubs.sdk.SdkStubServer;

/**
 * What the tests of the SDK's notice, push and open jobs share: Firebase set up as the host app
 * does, the SDK stand-in server, and an SDK started through its public call.
 */
public abstract class SdkJobsTestBase {
    /** The FCM server is absent: the SDK's token request answers with this device's current token. */
    static volatile String fcmToken;

    @Implements(FirebaseInstanceId.class)
    public static class ShadowFirebaseInstanceId {
        @Implementation
        protected String getToken(String authorizedEntity, String scope) {
            return fcmToken;
        }
    }

    protected final Application app = RuntimeEnvironment.getApplication();
    protected SdkStubServer server;
    protected final List<PPNotification> appData = Collections.synchronizedList(new ArrayList<PPNotification>());
    protected final List<Integer> noticeFailures = Collections.synchronizedList(new ArrayList<Integer>());
    protected final PPNotificationListener notices = new PPNotificationListener() {
        @Override
        public void onFailureNotice(int errorCode) {
            noticeFailures.add(errorCode);
        }

        @Override
        public void didReceiveExtraDataNotifications(List<PPNotification> notifications) {
            appData.addAll(notifications);
        }
    };

    @Before
    public void startServerAndFirebase() throws Exception {
        fcmToken = "fcm-token-1";
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1234567890:android:0123456789abcdef")
                .setProjectId("welroro-test").setApiKey("AIzaFake").build());
        server = new SdkStubServer(0);
        server.start();
        server.pointSdkHere();
        // A new process holds no credentials, no open notice or log database, no manifest flags read and
        // no pushes seen.
        ReflectionHelpers.setStaticField(IdentityManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationDatabaseHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(AppMetaFlags.class, "metaDataCache", null);
        ReflectionHelpers.setStaticField(FcmManager.class, "instance", null);
    }

    @After
    public void stopServerAndFirebase() {
        server.stop();
        System.clearProperty(SdkStubServer.API_URL_PROPERTY);
        System.clearProperty(SdkStubServer.S3_URL_PROPERTY);
        FirebaseApp.clearInstancesForTest();
        // The manifest flags a test set are not left to the tests after it.
        ReflectionHelpers.setStaticField(AppMetaFlags.class, "metaDataCache", null);
    }

    protected String startSdk() throws Exception {
        return startSdk(app);
    }

    /** Starts the SDK as the app does once it holds the permissions; returns the device's PPUUID. */
    public static String startSdk(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final boolean[] started = new boolean[1];
        PPSDKManager.serviceStartWithAppId(app, "YOUR_PP_APP_ID", new PPSDKManagerListener() {
            @Override
            public void onSuccessServiceStart() {
                started[0] = true;
            }

            @Override
            public void onFailureServiceStart(int errorCode) {
                fail("start failed: " + errorCode);
            }
        });
        await(() -> started[0]);
        return PPSDKManager.getPPUUID(app);
    }

    /** Runs a pending job as JobScheduler does: its id and extras handed to PPJobService. */
    public static PPJobService runJob(Context context, int jobId) throws Exception {
        JobInfo info = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        assertNotNull(info);
        JobParameters params = new JobParameters(null, null, jobId, info.getExtras(),
                null, null, 0, false, false, false, null, null, null);
        PPJobService service = Robolectric.setupService(PPJobService.class);
        assertTrue(service.onStartJob(params));
        // The job runs on the SDK's own thread and ends with jobFinished.
        await(() -> shadowOf(service).getIsJobFinished());
        return service;
    }

    /** A notice list as the bucket holds it: a header rule and notices of the given arrays. */
    protected static String noticeList(String frequency, String notices, String conditionNotices) {
        return "{\"status_code\": 2000, \"app_frequency_config\": " + frequency + ","
                + " \"notices\": [" + notices + "], \"condition_notices\": [" + conditionNotices + "],"
                + " \"data_notices\": [], \"condition_data_notices\": []}";
    }

    protected static String noLimits() {
        return rule(0, 0, 0, "00:00", "00:00", 0);
    }

    protected static String rule(int dailyLimit, int perNoticeLimit, int perNoticeInterval, String ngStart, String ngEnd,
            int openedLimit) {
        return "{\"push_limit\": " + dailyLimit + ", \"push_interval_time\": 0, \"user_push_interval_time\": " + perNoticeInterval
                + ", \"max_notice_count\": " + perNoticeLimit + ", \"ng_start_time\": \"" + ngStart + "\", \"ng_end_time\": \""
                + ngEnd + "\", \"repush_until_opened\": " + openedLimit + "}";
    }

    protected static String notice(String id, String title, String url, String frequency, String conditions) {
        return "{\"notice_id\": \"" + id + "\", \"title\": \"" + title + "\", \"message\": \"Message of " + title + "\","
                + " \"url\": \"" + url + "\", \"publish_start\": \"2020-01-01 00:00:00\", \"publish_end\": \"2099-12-31 23:59:59\","
                + " \"notice_frequency_config\": " + frequency + ", \"conditions\": " + conditions + "}";
    }

    protected List<Notification> shown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    protected static String titleOf(Notification notification) {
        return shadowOf(notification).getContentTitle().toString();
    }

    /** The SDK works on its own threads and answers on the main looper. */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 10000);
    }

    protected static void await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
