package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jp.evvetro.android.SdkJobsTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.evvetro.android.geoarea.receiver.PPGeoAreaReceiver;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.geosession.InsidePushLocationManager;
import jp.evvetro.android.obfuscated.geosession.LocationServicesManager;
import jp.evvetro.android.obfuscated.manager.S3Manager;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.FlagStore;
import jp.evvetro.android.tasks.GeoAreaMonitorTask;
import jp.evvetro.android.tasks.PPScheduleReceiver;
import jp.evvetro.android.tasks.PPSdkApiReceiver;
import stubs.sdk.SdkStubServer;

/**
 * S6: geofences from startGeofenceMonitoring to the area results. Play services is absent, so its
 * registration fails as on a device without it; the location updates and geofence events come in
 * as Play services delivers them, to PPScheduleReceiver and PPGeoAreaReceiver. The SDK stand-in
 * serves the area and notice lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeofenceJobTest {
    private static final String APP_KEY = "YOUR_PP_APP_ID";

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkStubServer server;
    private final List<PPGeoAreaResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new SdkStubServer(0);
        server.start();
        server.pointSdkHere();
        IdentityManager identity = IdentityManager.getInstance(app);
        identity.appAuthKey = identity.accessKeyId = identity.secretAccessKey = identity.sessionToken = identity.expiration = null;
        // Each test is a new process: the location singletons keep the first test's context.
        ReflectionHelpers.setStaticField(LocationServicesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GeoAreaMonitorTask.class, "lastLocation", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        app.registerReceiver(new PPSdkApiReceiver() {
            @Override
            public void onGeoAreaAt(Context context, PPGeoAreaResult result) {
                results.add(result);
            }

            @Override
            public void onGeoAreaInside(Context context, PPGeoAreaResult result) {
                results.add(result);
            }

            @Override
            public void onGeoAreaLeft(Context context, PPGeoAreaResult result) {
                results.add(result);
            }
        }, new IntentFilter("jp.evvetro.android.GEOAREA"));
    }

    @After
    public void tearDown() {
        PPSDKManager.serviceStop(app);
        server.stop();
        System.clearProperty(SdkStubServer.API_URL_PROPERTY);
        System.clearProperty(SdkStubServer.S3_URL_PROPERTY);
    }

    /** The service start, the app's geofence call and job 3585's sync of the lists. */
    private void startMonitoring() throws Exception {
        // The area tag's notices, with no quiet hours, so the test does not hang on the clock.
        server.putObject("manager_v2/app_key/" + APP_KEY + "/notice/geoarea/T001/notice_list.json.gz", "{\"status_code\":2000,"
                + "\"app_frequency_config\":{\"push_limit\":5,\"push_interval_time\":0,\"user_push_interval_time\":0,"
                + "\"max_notice_count\":0,\"ng_start_time\":\"00:00\",\"ng_end_time\":\"00:00\",\"repush_until_opened\":0},"
                + "\"notices\":[{\"notice_id\":\"301\",\"title\":\"Station sale\",\"message\":\"Today only\",\"url\":\"\","
                + "\"publish_start\":\"2020-01-01 00:00:00\",\"publish_end\":\"2099-12-31 23:59:59\"}],"
                + "\"condition_notices\":[],\"data_notices\":[],\"condition_data_notices\":[]}");
        SdkJobsTestBase.startSdk(app);
        PPSDKManager.startGeofenceMonitoring(app);
        ReflectionHelpers.setStaticField(S3Manager.class, "instance", null);
        S3Manager.getInstance(app).syncAll();
    }

    @Test
    public void geofenceEventsMakeCircleAndPolygonSessionsWithTheirResultsAndNotices() throws Exception {
        startMonitoring();
        assertTrue(PPSDKManager.isGeoAreaStarted(app));

        // The first fix registers the areas near it (the registration itself fails here).
        app.sendBroadcast(locationIntent("jp.pp.android.location.changed", at(35.6813, 139.7671)));
        await(() -> FlagStore.loadGeofenceIds(app).contains("1001"));
        assertTrue(LocationServicesManager.getInstance(app).hasGeofences());

        // Entering the circle: AT, with the notice of the area's tag.
        geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, "1001", at(35.6813, 139.7671));
        await(() -> results.size() == 1);
        PPGeoAreaResult arrival = results.get(0);
        assertEquals(PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_AT, arrival.getStatus());
        assertEquals("1001", arrival.getPpGeoArea().getGeoAreaId());
        assertEquals("T001", arrival.getPpGeoArea().getTags().get(0).getTagId());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).size() == 1);

        // An inside push for the same circle: INSIDE in the same session.
        InsidePushLocationManager.getInstance().startLocationUpdates(app, "IP001");
        app.sendBroadcast(locationIntent("jp.pp.android.inside.location.changed", at(35.6813, 139.7671)));
        await(() -> results.size() == 2);
        assertEquals(PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_INSIDE, results.get(1).getStatus());
        assertEquals(arrival.getGeoAreaSessionID(), results.get(1).getGeoAreaSessionID());

        // Leaving it: LEFT closes that session.
        geofenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT, "1001", at(35.6700, 139.7600));
        await(() -> results.size() == 3);
        assertEquals(PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_LEFT, results.get(2).getStatus());
        assertEquals(arrival.getGeoAreaSessionID(), results.get(2).getGeoAreaSessionID());

        // A polygon fence fires inside the station square: AT for the polygon, then LEFT outside it.
        geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, "PolyGeoArea_0", at(35.6582, 139.7460));
        await(() -> results.size() == 4);
        PPGeoAreaResult polygon = results.get(3);
        assertEquals(PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_AT, polygon.getStatus());
        assertEquals("1002", polygon.getPpGeoArea().getGeoAreaId());
        assertEquals(2, polygon.getPpGeoArea().getTags().size());
        geofenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT, "PolyGeoArea_0", at(35.6600, 139.7500));
        await(() -> results.size() == 5);
        assertEquals(PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_LEFT, results.get(4).getStatus());
        assertEquals(polygon.getGeoAreaSessionID(), results.get(4).getGeoAreaSessionID());

        // Stopping removes the geofences.
        PPSDKManager.stopGeofenceMonitoring(app);
        assertFalse(PPSDKManager.isGeoAreaStarted(app));
        assertFalse(FlagStore.isEnabled(app));
        assertFalse(LocationServicesManager.getInstance(app).hasGeofences());
    }

    @Test
    public void theDailyDetectLimitStopsTheMonitoring() throws Exception {
        server.putObject("manager_v2/app_key/" + APP_KEY + "/app_config.json.gz", "{\"status_code\":2000,"
                + "\"created\":\"2026-12-02 09:00:00\",\"geoarea_detect_limit\":1,\"polygon_enable\":true,\"wifi_stop\":true,"
                + "\"s3_list_update_interval\":3600}");
        startMonitoring();
        app.sendBroadcast(locationIntent("jp.pp.android.location.changed", at(35.6813, 139.7671)));
        await(() -> FlagStore.loadGeofenceIds(app).contains("1001"));

        // The detection that uses up today's limit stops the monitoring at once.
        geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, "1001", at(35.6813, 139.7671));
        await(() -> results.size() == 1 && !FlagStore.isEnabled(app) && !LocationServicesManager.getInstance(app).hasGeofences());

        // An event still under way is dropped unhandled.
        geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, "PolyGeoArea_0", at(35.6582, 139.7460));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(1, AppConfigPrefs.getGeoareaDetectCount(app));
        // The app's request stands; the daily reset starts the monitoring again.
        assertTrue(PPSDKManager.isGeoAreaStarted(app));
    }

    @Test
    public void withLocationOffTheMonitoringWaits() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        startMonitoring();
        assertTrue(PPSDKManager.isGeoAreaStarted(app));
        assertFalse(FlagStore.isEnabled(app));
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A fix as the fused location provider hands it to the SDK's PendingIntent. */
    private Intent locationIntent(String action, Location location) {
        Intent intent = new Intent(action).setClass(app, PPScheduleReceiver.class);
        intent.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location)));
        return intent;
    }

    /** A geofence transition as Play services hands it to the registered PendingIntent. */
    private void geofenceEvent(int transition, String requestId, Location location) {
        Geofence geofence = new Geofence.Builder().setRequestId(requestId).setTransitionTypes(3)
                .setCircularRegion(location.getLatitude(), location.getLongitude(), 200).setExpirationDuration(-1L).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        parcel.recycle();
        Intent intent = new Intent(app, PPGeoAreaReceiver.class);
        intent.putExtra("com.google.android.location.intent.extra.transition", transition);
        intent.putExtra("com.google.android.location.intent.extra.geofence_list", list);
        intent.putExtra("com.google.android.location.intent.extra.triggering_location", location);
        app.sendBroadcast(intent);
    }
}
