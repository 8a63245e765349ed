package jp.evvetro.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.wifi.WifiManager;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import stubs.sdk.SdkStubServer;

/**
 * S7: the deprecated Wi-Fi calls on API 35, where the SDK does no Wi-Fi detection: with the
 * service started and Wi-Fi usable, nothing starts, nothing is remembered and no listener hears.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SdkStubServer server;

    @After
    public void tearDown() {
        PPSDKManager.serviceStop(app);
        server.stop();
        System.clearProperty(SdkStubServer.API_URL_PROPERTY);
        System.clearProperty(SdkStubServer.S3_URL_PROPERTY);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void wifiCallsDoNothingFromAndroid8On() throws Exception {
        server = new SdkStubServer(0);
        server.start();
        server.pointSdkHere();
        IdentityManager identity = IdentityManager.getInstance(app);
        identity.appAuthKey = identity.accessKeyId = identity.secretAccessKey = identity.sessionToken = identity.expiration = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        final boolean[] heard = new boolean[2];
        PPSDKManagerListener listener = new PPSDKManagerListener() {
            @Override
            public void onSuccessServiceStart() {
                heard[0] = true;
            }

            @Override
            public void onFailureServiceStart(int errorCode) {
                heard[1] = true;
            }
        };
        PPSDKManager.serviceStartWithAppId(app, "YOUR_PP_APP_ID", listener);
        long end = System.currentTimeMillis() + 10000;
        while (!heard[0]) {
            if (System.currentTimeMillis() > end) {
                fail("service did not start");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        heard[0] = false;

        PPSDKManager.startWifiDetection(app);
        assertFalse(PPSDKManager.isWifiStarted(app));
        assertFalse(PrefsStore.getBoolean(app, "pp_sdk_state", "wifi_pending"));

        PPSDKManager.callNotificationForWifi(app, "YOUR_PP_APP_ID", listener);
        PPSDKManager.stopWifiDetection(app);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heard[0] || heard[1]);
        assertTrue(PPSDKManager.isServiceStarted(app));
    }
}
