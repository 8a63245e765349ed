package jp.co.welroro.common;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.evvetro.android.PPSDKManager;
import stubs.sdk.SdkStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S1 as the app joins it: the card screen starts the PP-SDK with the app's id. */
@RunWith(RobolectricTestRunner.class)
public class PPSDKSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SdkStubServer sdkServer;

    @Rule
    public StandIns standIns = new StandIns();

    @Before
    public void setUp() throws Exception {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1234567890:android:0123456789abcdef")
                .setProjectId("welroro-test").setApiKey("AIzaFake").build());
        sdkServer = new SdkStubServer(0);
        sdkServer.start();
        sdkServer.pointSdkHere();
    }

    @After
    public void tearDown() {
        sdkServer.stop();
        System.clearProperty(SdkStubServer.API_URL_PROPERTY);
        System.clearProperty(SdkStubServer.S3_URL_PROPERTY);
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void homeStartsTheSdkOnceThePermissionsAreGranted() {
        StandIns.loginHanako();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIns.waitFor(() -> PPSDKManager.isServiceStarted(app));
        assertNotNull(PPSDKManager.getPPUUID(app));
    }
}
