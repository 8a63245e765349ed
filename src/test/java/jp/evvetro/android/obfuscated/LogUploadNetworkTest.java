package jp.evvetro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.beacon.LocationDataStore;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.model.ErrorLogItem;
import jp.evvetro.android.obfuscated.network.HttpRequester;
import jp.evvetro.android.obfuscated.prefs.IdStorage;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.request.TokenSyncTask;
import jp.evvetro.android.obfuscated.statistics.RequestSender;
import stubs.sdk.SdkStubServer;

/**
 * Log upload (PpSendLogsTask) and push-token sync against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogUploadNetworkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SdkStubServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkStubServer(0);
        server.start();
        server.pointSdkHere();
        PrefsStore.putString(context, "pp_common_data", "app_auth_key", S3SyncTest.APP_KEY);
        IdentityManager.getInstance(context).appAuthKey = S3SyncTest.APP_KEY;
        // The log store outlives a test.
        List<ErrorLogItem> left = LocationDataStore.getLocationList(context);
        for (int i = 0; left != null && i < left.size(); i++) {
            LocationDataStore.deleteLocationData(context, left.get(i).id);
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(SdkStubServer.API_URL_PROPERTY);
        System.clearProperty(SdkStubServer.S3_URL_PROPERTY);
        ReflectionHelpers.setStaticField(IdentityManager.class, "instance", null);
    }

    private static ErrorLogItem log(String query, String type) {
        ErrorLogItem item = new ErrorLogItem();
        item.sendLog = query;
        item.sendLogType = type;
        return item;
    }

    @Test
    public void pendingLogsOfATypeReachTheServerAndLeaveTheStore() {
        LocationDataStore.insertLocationData(context, log("cp_act=USER&cp_os=15", "IMP"));
        LocationDataStore.insertLocationData(context, log("cp_act=ENTER&cp_os=15", "IMP"));
        LocationDataStore.insertLocationData(context, log("cp_act=ppm2_error", "error"));

        assertEquals("REQUEST_OK", RequestSender.getInstance(context).sendRequest("IMP"));

        assertEquals(2, server.logs().size());
        assertEquals("cp_act=USER&cp_os=15", server.logs().get(0).optString("log"));
        assertNull(LocationDataStore.getLocationsByKey(context, "IMP"));
        // Other types wait for their own job.
        assertEquals(1, LocationDataStore.getLocationsByKey(context, "error").size());
    }

    @Test
    public void aFailedSendKeepsTheLogsForTheNextRun() throws Exception {
        LocationDataStore.insertLocationData(context, log("cp_act=USER", "IMP"));
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(SdkStubServer.API_URL_PROPERTY, "http://127.0.0.1:" + closedPort + "/api/");

        assertEquals("REQUEST_NG", RequestSender.getInstance(context).sendRequest("IMP"));
        assertEquals(1, LocationDataStore.getLocationsByKey(context, "IMP").size());

        server.pointSdkHere();
        // A request that fails before it is sent, here a POST with no body, is an error, not an
        // empty reply.
        String url = System.getProperty(SdkStubServer.API_URL_PROPERTY);
        assertThrows(IOException.class, () -> new HttpRequester().post(context, new ArrayList<>(), url));
        assertEquals("REQUEST_OK", RequestSender.getInstance(context).sendRequest("IMP"));
        assertEquals(1, server.logs().size());
    }

    @Test
    public void pushTokenSyncStoresTheTokenOnTheServer() {
        IdStorage.savePushToken(context, "fcm-token-1");
        assertTrue(new TokenSyncTask(context).send());
        assertEquals("fcm-token-1", server.pushToken(IdentityManager.getInstance(context).getDeviceId()));
    }
}
