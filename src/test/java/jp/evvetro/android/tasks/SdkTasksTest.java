package jp.evvetro.android.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.evvetro.android.BeaconDetectionTest;
import jp.evvetro.android.PPGeoAreaCircle;
import jp.evvetro.android.PPGeoAreaPolygon;
import jp.evvetro.android.PPPPBeacon;
import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.beacon.BeaconDataAccess;
import jp.evvetro.android.obfuscated.beacon.BeaconDataStore;
import jp.evvetro.android.obfuscated.beacon.GeoAreaSource;
import jp.evvetro.android.obfuscated.model.AreaLocation;
import jp.evvetro.android.obfuscated.model.BeaconData;
import jp.evvetro.android.obfuscated.model.PpBeaconData;
import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.model.GeoAreaTag;

/**
 * The batch tasks' registration, beacon visits from scan packets and circle and
 * polygon area results, as the app's PPSdkApiReceiver gets them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkTasksTest {
    private static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batchTasksAreRegisteredUnderTheirKeysAndFallDueByTheirDelays() {
        BatchTaskManager.registerBatchJobs(app, new Date());
        TaskScheduler scheduler = TaskScheduler.getInstance(app);

        List<String> soon = names(scheduler.getExecuteJobList(new Date(System.currentTimeMillis() + 60000L)));
        assertTrue(soon.contains("prepare.send.feedback.task"));
        assertTrue(soon.contains("prepare.user.authentication.task"));
        assertFalse(soon.contains("prepare.three.hour.batch.task"));

        List<String> later = names(scheduler.getExecuteJobList(new Date(System.currentTimeMillis() + 10800000L + 60000L)));
        assertTrue(later.contains("prepare.three.hour.batch.task"));
    }

    @Test
    public void aTaskWithNoIntervalTakenByItsKeyDoesNotFallDueAgain() {
        TaskScheduler scheduler = TaskScheduler.getInstance(app);
        scheduler.scheduleWithDelay(new SendFeedbackTask(), 0L, 0L);
        assertEquals(1, scheduler.getExecuteJob(Collections.singletonList("prepare.send.feedback.task"), new Date()).size());
        assertFalse(names(scheduler.getExecuteJobList(new Date(System.currentTimeMillis() + 60000L))).contains("prepare.send.feedback.task"));
    }

    @Test
    public void aStoredIBeaconArrivesThenIsSightedWithItsTag() {
        BeaconData beacon = new BeaconData();
        beacon.beaconUuid = UUID;
        beacon.major = 1;
        beacon.minor = 2;
        beacon.beaconName = "Entrance";
        BeaconTag tag = new BeaconTag();
        tag.beaconDataId = UUID + "_1_2";
        tag.beaconTagId = "T100";
        tag.beaconTagName = "Store";
        tag.beaconKind = "i";
        beacon.tags = Collections.singletonList(tag);
        assertTrue(BeaconDataAccess.saveBeaconData(app, Collections.singletonList(beacon)));

        final List<PPiBeaconVisit> arrivals = new ArrayList<>();
        final List<PPiBeaconVisit> sightings = new ArrayList<>();
        final List<PPiBeaconTagVisit> tagArrivals = new ArrayList<>();
        PPSdkApiReceiver receiver = new PPSdkApiReceiver() {
            @Override
            public void onBeaconArrive(Context context, PPiBeaconVisit visit) {
                arrivals.add(visit);
            }

            @Override
            public void onBeaconSighting(Context context, PPiBeaconVisit visit) {
                sightings.add(visit);
            }

            @Override
            public void onBeaconTagArrive(Context context, PPiBeaconTagVisit visit) {
                tagArrivals.add(visit);
            }
        };
        IntentFilter filter = new IntentFilter("jp.evvetro.android.BEACON");
        filter.addAction("jp.evvetro.android.BEACON_TAG");
        app.registerReceiver(receiver, filter);

        BeaconScanTasks.onAdvertisementReceived(app, BeaconDetectionTest.iBeaconPacket(UUID, 1, 2), -60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, arrivals.size());
        PPiBeaconVisit arrival = arrivals.get(0);
        assertEquals(UUID + "_1_2", arrival.getPPiBeacon().getBeaconID());
        assertEquals("Entrance", arrival.getPPiBeacon().getName());
        assertEquals(1, tagArrivals.size());
        assertEquals("T100", tagArrivals.get(0).getPPiBeaconTag().getTagId());
        // The tag's parent is set from a copy of the visit before the app sees it.
        assertNotNull(tagArrivals.get(0).getPPiBeaconTag().getParentBeaconTagVisit());

        BeaconScanTasks.onAdvertisementReceived(app, BeaconDetectionTest.iBeaconPacket(UUID, 1, 2), -58);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, arrivals.size());
        assertEquals(1, sightings.size());
        assertEquals(arrival.getBeaconSessionID(), sightings.get(0).getBeaconSessionID());
    }

    @Test
    public void anUnknownIBeaconStartsNoVisit() {
        final List<PPiBeaconVisit> arrivals = new ArrayList<>();
        app.registerReceiver(new PPSdkApiReceiver() {
            @Override
            public void onBeaconArrive(Context context, PPiBeaconVisit visit) {
                arrivals.add(visit);
            }
        }, new IntentFilter("jp.evvetro.android.BEACON"));

        BeaconScanTasks.onAdvertisementReceived(app, BeaconDetectionTest.iBeaconPacket(UUID, 9, 9), -60);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(arrivals.isEmpty());
        assertNull(BeaconTaskBase.readSessionLines(app));
    }

    @Test
    public void insideAPolygonAreaTheAppGetsTheResultWithItsTagsParentedOnACopy() {
        GeoArea area = new GeoArea();
        area.geoAreaId = 7;
        area.geoAreaName = "Station";
        area.shapeType = 2;
        area.southWestLat = 35.0;
        area.southWestLon = 139.0;
        area.northEastLat = 35.1;
        area.northEastLon = 139.1;
        area.locations = new ArrayList<>();
        double[][] corners = {{35.0, 139.0}, {35.0, 139.1}, {35.1, 139.1}, {35.1, 139.0}};
        for (double[] corner : corners) {
            AreaLocation point = new AreaLocation();
            point.latitude = corner[0];
            point.longitude = corner[1];
            area.locations.add(point);
        }
        GeoAreaTag tag = new GeoAreaTag();
        tag.tagId = "T001";
        tag.tagName = "Station tag";
        area.tags = Collections.singletonList(tag);

        final List<PPGeoAreaResult> insides = new ArrayList<>();
        app.registerReceiver(new PPSdkApiReceiver() {
            @Override
            public void onGeoAreaInside(Context context, PPGeoAreaResult result) {
                insides.add(result);
            }
        }, new IntentFilter("jp.evvetro.android.GEOAREA"));
        Location outside = new Location("test");
        outside.setLatitude(35.2);
        outside.setLongitude(139.05);
        Location inside = new Location("test");
        inside.setLatitude(35.05);
        inside.setLongitude(139.05);

        GeoAreaTaskHandler.checkInside(app, area, outside);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(insides.isEmpty());

        GeoAreaTaskHandler.checkInside(app, area, inside);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, insides.size());
        PPGeoAreaResult result = insides.get(0);
        assertEquals(PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_INSIDE, result.getStatus());
        PPGeoAreaPolygon polygon = (PPGeoAreaPolygon) result.getPpGeoArea();
        assertEquals("7", polygon.getGeoAreaId());
        assertEquals("T001", polygon.getTags().get(0).getTagId());
        PPGeoAreaResult parent = polygon.getTags().get(0).getParentGeoAreaResult();
        assertNotNull(parent);
        assertEquals(result.getGeoAreaSessionID(), parent.getGeoAreaSessionID());
        assertEquals(polygon.getLocations().size(), ((PPGeoAreaPolygon) parent.getPpGeoArea()).getLocations().size());
        assertEquals("Station", parent.getPpGeoArea().getName());
    }

    @Test
    public void aPpBeaconIsReadWithItsKeyAndVisitsWithItsBatteryAndTags() throws Exception {
        PpBeaconData beacon = new PpBeaconData();
        beacon.productNo = "PP0001";
        beacon.name = "Checkout";
        beacon.property = "";
        beacon.beaconKey = "6b3a55e0261b0304";
        beacon.hashKey = "a1b2c3d4e5f60718";
        BeaconTag tag = new BeaconTag();
        tag.beaconDataId = "PP0001";
        tag.beaconTagId = "T201";
        tag.beaconTagName = "Checkout";
        tag.beaconKind = "p";
        beacon.tags = Collections.singletonList(tag);
        assertTrue(BeaconDataStore.saveBeaconData(app, Collections.singletonList(beacon)));
        final List<PPiBeaconVisit> arrivals = new ArrayList<>();
        final List<PPiBeaconTagVisit> tagArrivals = new ArrayList<>();
        IntentFilter filter = new IntentFilter("jp.evvetro.android.BEACON");
        filter.addAction("jp.evvetro.android.BEACON_TAG");
        app.registerReceiver(new PPSdkApiReceiver() {
            @Override
            public void onBeaconArrive(Context context, PPiBeaconVisit visit) {
                arrivals.add(visit);
            }

            @Override
            public void onBeaconTagArrive(Context context, PPiBeaconTagVisit visit) {
                tagArrivals.add(visit);
            }
        }, filter);

        // The first packet is decrypted and only remembered; the next one makes the visit.
        byte[] packet = BeaconDetectionTest.ppBeaconPacket("6b3a55e0261b0304", "a1b2c3d4e5f60718", 80);
        BeaconScanTasks.onAdvertisementReceived(app, packet, -70);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(arrivals.isEmpty());
        BeaconScanTasks.onAdvertisementReceived(app, packet, -70);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, arrivals.size());
        PPPPBeacon seen = (PPPPBeacon) arrivals.get(0).getPPiBeacon();
        assertEquals("PP0001", seen.getBeaconID());
        assertEquals("80", seen.getBatteryStr());
        // The PP beacon's stored tags come with it, so its tag visit starts too.
        assertEquals(1, tagArrivals.size());
        assertEquals("T201", tagArrivals.get(0).getPPiBeaconTag().getTagId());
        assertEquals("p", tagArrivals.get(0).getPPiBeaconTag().getTagKind());
    }

    @Test
    public void aCircleAreaIsArrivedAtOnceAndLeftInTheSameSession() {
        GeoArea area = new GeoArea();
        area.geoAreaId = 301;
        area.geoAreaName = "Store 1";
        area.shapeType = 1;
        AreaLocation centre = new AreaLocation();
        centre.areaId = 301;
        centre.latitude = 35.68;
        centre.longitude = 139.76;
        centre.radius = 200;
        area.locations = Collections.singletonList(centre);
        GeoAreaTag tag = new GeoAreaTag();
        tag.areaId = 301;
        tag.tagId = "T001";
        tag.tagName = "Stores";
        area.tags = Collections.singletonList(tag);
        assertTrue(GeoAreaSource.save(app, Collections.singletonList(area)));
        final List<PPGeoAreaResult> ats = new ArrayList<>();
        final List<PPGeoAreaResult> lefts = new ArrayList<>();
        app.registerReceiver(new PPSdkApiReceiver() {
            @Override
            public void onGeoAreaAt(Context context, PPGeoAreaResult result) {
                ats.add(result);
            }

            @Override
            public void onGeoAreaLeft(Context context, PPGeoAreaResult result) {
                lefts.add(result);
            }
        }, new IntentFilter("jp.evvetro.android.GEOAREA"));

        assertTrue(GeoAreaEventHandler.handleAt(app, "301"));
        assertFalse(GeoAreaEventHandler.handleAt(app, "301"));
        GeoAreaEventHandler.handleLeft(app, "301");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ats.size());
        PPGeoAreaCircle circle = (PPGeoAreaCircle) ats.get(0).getPpGeoArea();
        assertEquals("Store 1", circle.getName());
        assertEquals(200, circle.getRadius());
        assertEquals(35.68, circle.getLocation().getLatitude(), 1e-9);
        assertEquals(1, lefts.size());
        assertEquals(ats.get(0).getGeoAreaSessionID(), lefts.get(0).getGeoAreaSessionID());
        assertEquals(PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_LEFT, lefts.get(0).getStatus());
    }

    private static List<String> names(List<BaseTask> tasks) {
        List<String> names = new ArrayList<>();
        for (BaseTask task : tasks) {
            names.add(task.getTaskName());
        }
        return names;
    }
}
