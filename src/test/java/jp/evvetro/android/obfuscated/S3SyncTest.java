package jp.evvetro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.evvetro.android.obfuscated.beacon.BeaconDataStore;
import jp.evvetro.android.obfuscated.beacon.ProfileDataStore;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.model.BucketObject;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.request.AppConfigRequest;
import jp.evvetro.android.obfuscated.request.BeaconListRequest;
import jp.evvetro.android.obfuscated.request.ObjectListLoader;
import stubs.sdk.SdkStubServer;

/**
 * Config and list sync (job S4) against the SDK server stand-in: temporary credentials, the
 * signed bucket listing, app_config and the lists stored in the SDK's databases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class S3SyncTest {
    static final String APP_KEY = "YOUR_PP_APP_ID";
    private static final String PREFIX = "manager_v2/app_key/" + APP_KEY + "/";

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
        server.stop();
    }

    private boolean listBucket() {
        ObjectListLoader loader = new ObjectListLoader(context);
        loader.url = UrlBuilder.buildBucketListUrl(APP_KEY, null);
        return loader.fetch(true);
    }

    @Test
    public void syncFetchesCredentialsThenConfigAndListsIntoTheDatabases() {
        assertTrue(listBucket());
        List<BucketObject> listed = ProfileDataStore.getProfileList(context);
        // Every object under the app's prefix but the notice lists.
        assertEquals(5, listed.size());

        assertTrue(new AppConfigRequest(context).fetchConfig());
        assertEquals(2000, PrefsStore.getInt(context, "pp_app_config", "status_code", -1));
        assertEquals(3600000L, AppConfigPrefs.getS3ListUpdateInterval(context));
        assertTrue(AppConfigPrefs.isWifiStopped(context));

        assertTrue(new BeaconListRequest(context).load());
        assertEquals(2, BeaconDataStore.countBeaconData(context));
        assertEquals("6b3a55e0261b0304", BeaconDataStore.getBeaconData(context, "PP0001").beaconKey);

        // One token served the listing and both downloads.
        assertEquals(1, server.calls("gettoken/"));
        assertEquals(IdentityManager.getInstance(context).sessionToken,
                PrefsStore.getString(context, "pp_common_data", "session_token"));
    }

    @Test
    public void aListIsStoredAgainOnlyWhenItsCreatedDateChanged() throws Exception {
        assertTrue(new BeaconListRequest(context).load());
        assertEquals(2, BeaconDataStore.countBeaconData(context));
        BeaconDataStore.clearBeaconData(context);

        // Same created date: downloaded, but the stored list counts as current.
        assertTrue(new BeaconListRequest(context).load());
        assertEquals(0, BeaconDataStore.countBeaconData(context));

        server.putObject(PREFIX + "beacon/ppbeacon_list.json.gz", "{\"status_code\":2000,\"created\":\"2026-12-02 09:00:00\","
                + "\"tags\":[],\"data\":[{\"product_no\":\"PP0003\",\"name\":\"new\",\"latitude\":\"35.0\",\"longitude\":\"139.0\","
                + "\"property\":\"\",\"beaconkey\":\"k3\",\"hashkey\":\"h3\",\"beacon_date\":null,\"server_date\":null,\"beacon_tags\":[]}]}");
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
