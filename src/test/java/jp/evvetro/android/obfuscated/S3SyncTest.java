package jp.evvetro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static jp.evvetro.android.SdkJobsTestBase.runJob;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import jp.evvetro.android.PPSDKManager;
import jp.evvetro.android.SdkJobsTestBase;
import jp.evvetro.android.PPSDKManagerTest;
import jp.evvetro.android.obfuscated.beacon.BeaconDataAccess;
import jp.evvetro.android.obfuscated.beacon.BeaconDataStore;
import jp.evvetro.android.obfuscated.beacon.ProfileDataStore;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.manager.S3Manager;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.BatchAlarmSetter;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.request.AppConfigRequest;
import jp.evvetro.android.obfuscated.request.BeaconListRequest;
import jp.evvetro.android.obfuscated.request.ObjectListLoader;
import jp.evvetro.android.schedule.ScheduleManager;
import stubs.sdk.SdkStubServer;

/**
 * Config and list sync against the SDK server stand-in: temporary credentials, the
 * signed bucket listing, app_config and the lists stored in the SDK's databases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PPSDKManagerTest.ShadowFirebaseInstanceId.class,
        instrumentedPackages = "com.google.firebase.iid")
public class S3SyncTest {
    static final String APP_KEY = "YOUR_PP_APP_ID";
    private static final String PREFIX = "manager_v2/app_key/" + APP_KEY + "/";
    /** The PP-beacon list with a later created date and one other beacon. */
    private static final String NEW_PP_BEACON_LIST = "{\"status_code\":2000,\"created\":\"2026-12-02 09:00:00\",\"tags\":[],"
            + "\"data\":[{\"product_no\":\"PP0003\",\"name\":\"new\",\"latitude\":\"35.0\",\"longitude\":\"139.0\","
            + "\"property\":\"\",\"beaconkey\":\"k3\",\"hashkey\":\"h3\",\"beacon_date\":null,\"server_date\":null,\"beacon_tags\":[]}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    private SdkStubServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkStubServer(0);
        server.start();
        server.pointSdkHere();
        // What the SDK's start leaves behind: the app key, no credentials yet.
        PrefsStore.putString(context, "pp_common_data", "app_auth_key", APP_KEY);
        IdentityManager identity = IdentityManager.getInstance(context);
        identity.appAuthKey = APP_KEY;
        identity.accessKeyId = identity.secretAccessKey = identity.sessionToken = identity.expiration = null;
        ProfileDataStore.clearProfileData(context);
        BeaconDataStore.clearBeaconData(context);
    }

    @After
    public void tearDown() {
        // Work the SDK left on its own threads ends here, not in the next test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && ((HandlerThread) thread).getLooper() != null) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        server.stop();
        System.clearProperty(SdkStubServer.API_URL_PROPERTY);
        System.clearProperty(SdkStubServer.S3_URL_PROPERTY);
        // The SDK's singletons outlive a test, as they outlive nothing in a new process.
        ReflectionHelpers.setStaticField(IdentityManager.class, "instance", null);
        ReflectionHelpers.setStaticField(S3Manager.class, "instance", null);
        ReflectionHelpers.setStaticField(ScheduleManager.class, "instance", null);
    }

    @Test
    public void networkJobSyncsConfigAndListsThenFetchesOnlyTheChangedListAgain() throws Exception {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:1234567890:android:0123456789abcdef")
                .setProjectId("welroro-test").setApiKey("AIzaFake").build());
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SdkJobsTestBase.startSdk((Application) context);
        PPSDKManager.startBeaconDetection(context);

        runJob(context, 3585);

        assertEquals(1, server.calls("list"));
        assertEquals(1, server.calls(PREFIX + "app_config.json.gz"));
        assertEquals(2000, PrefsStore.getInt(context, "pp_app_config", "status_code", -1));
        assertEquals(3600000L, AppConfigPrefs.getS3ListUpdateInterval(context));
        assertEquals(2, BeaconDataStore.countBeaconData(context));
        assertTrue(BeaconDataAccess.hasBeaconData(context));
        assertEquals(1, server.calls(PREFIX + "beacon/beacon_list.json.gz"));

        // The PP-beacon list changes; a run two hours later, in a new process, fetches it alone.
        server.putObject(PREFIX + "beacon/ppbeacon_list.json.gz", NEW_PP_BEACON_LIST);
        ReflectionHelpers.setStaticField(S3Manager.class, "instance", null);
        BatchAlarmSetter.saveS3ListRequestTime(context, System.currentTimeMillis() - Duration.ofHours(2).toMillis());
        runJob(context, 3585);

        assertEquals(2, server.calls("list"));
        assertEquals(2, server.calls(PREFIX + "beacon/ppbeacon_list.json.gz"));
        assertNotNull(BeaconDataStore.getBeaconData(context, "PP0003"));
        assertEquals(1, server.calls(PREFIX + "beacon/beacon_list.json.gz"));
        assertEquals(1, server.calls(PREFIX + "app_config.json.gz"));
        assertEquals(1, server.calls("gettoken/"));
    }

    private boolean listBucket() {
        ObjectListLoader loader = new ObjectListLoader(context);
        loader.url = UrlBuilder.buildBucketListUrl(APP_KEY, null);
        return loader.fetch(true);
    }

    @Test
    public void aListIsStoredAgainOnlyWhenItsCreatedDateChanged() throws Exception {
        assertTrue(new BeaconListRequest(context).load());
        assertEquals(2, BeaconDataStore.countBeaconData(context));
        BeaconDataStore.clearBeaconData(context);

        // Same created date: downloaded, but the stored list counts as current.
        assertTrue(new BeaconListRequest(context).load());
        assertEquals(0, BeaconDataStore.countBeaconData(context));

        server.putObject(PREFIX + "beacon/ppbeacon_list.json.gz", NEW_PP_BEACON_LIST);
        assertTrue(new BeaconListRequest(context).load());
        assertEquals(1, BeaconDataStore.countBeaconData(context));
        assertNotNull(BeaconDataStore.getBeaconData(context, "PP0003"));
        assertNull(BeaconDataStore.getBeaconData(context, "PP0001"));
    }

    @Test
    public void bucketListingFollowsContinuationTokensToTheLastPage() {
        server.maxPageSize = 2;
        assertTrue(listBucket());
        assertEquals(5, ProfileDataStore.getProfileList(context).size());
        // Three pages, each signed with its own token.
        assertEquals(3, server.calls("list"));
    }

    @Test
    public void expiredCredentialsAreReplacedBeforeTheRequestIsSigned() {
        IdentityManager identity = IdentityManager.getInstance(context);
        identity.accessKeyId = "ASIAOLD";
        identity.secretAccessKey = "old-secret";
        identity.sessionToken = "old-token";
        identity.expiration = "2020-01-01T00:00:00Z";

        assertTrue(new AppConfigRequest(context).fetchConfig());
        assertEquals(1, server.calls("gettoken/"));
        assertNotEquals("old-token", identity.sessionToken);
    }
}
