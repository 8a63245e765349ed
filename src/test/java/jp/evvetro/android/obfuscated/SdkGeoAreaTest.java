package jp.evvetro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.obfuscated.beacon.GeoAreaDbOps;
import jp.evvetro.android.obfuscated.beacon.GeoAreaSource;
import jp.evvetro.android.obfuscated.geosession.GeoAreaGeometry;
import jp.evvetro.android.obfuscated.geosession.GeoAreaSessionOperator;
import jp.evvetro.android.obfuscated.geosession.PolygonSession;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.model.GeoAreaRecord;
import jp.evvetro.android.obfuscated.model.WifiTag;
import jp.evvetro.android.obfuscated.provider.ProviderFactory;
import jp.evvetro.android.obfuscated.util.GeoAreaUtil;

/**
 * The geo area and Wi-Fi lists as the list sync stores them and the monitoring reads them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkGeoAreaTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A circle (101, 200 m round Tokyo Station) and a square polygon (102) around the same spot. */
    private static final String LIST = "["
            + "{\"geoarea_id\":\"101\",\"area_type\":1,\"name\":\"station\",\"shape_type\":1,\"geoarea_tags\":[\"t1\"],"
            + "\"geoarea_detail\":{\"radius\":\"200\",\"coordinate_list\":[{\"num\":1,\"latitude\":\"35.681236\",\"longitude\":\"139.767125\"}]}},"
            + "{\"geoarea_id\":\"102\",\"area_type\":1,\"name\":\"square\",\"shape_type\":2,\"geoarea_tags\":[\"t1\",\"t2\"],"
            + "\"geoarea_detail\":{\"radius\":\"0\",\"coordinate_list\":["
            + "{\"num\":1,\"latitude\":\"35.67\",\"longitude\":\"139.75\"},{\"num\":2,\"latitude\":\"35.69\",\"longitude\":\"139.75\"},"
            + "{\"num\":3,\"latitude\":\"35.69\",\"longitude\":\"139.78\"},{\"num\":4,\"latitude\":\"35.67\",\"longitude\":\"139.78\"}],"
            + "\"outline_top_coordinate\":{\"north_east\":{\"latitude\":\"35.69\",\"longitude\":\"139.78\"},"
            + "\"south_west\":{\"latitude\":\"35.67\",\"longitude\":\"139.75\"}}}},"
            + "{\"geoarea_id\":\"103\",\"area_type\":1,\"name\":\"untagged\",\"shape_type\":1,\"geoarea_tags\":[],"
            + "\"geoarea_detail\":{\"radius\":\"50\",\"coordinate_list\":[{\"num\":1,\"latitude\":\"35.0\",\"longitude\":\"139.0\"}]}}"
            + "]";

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private List<GeoArea> storeList() throws Exception {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("t1", "shops");
        tags.put("t2", "cafes");
        List<GeoArea> areas = GeoAreaUtil.parseGeoAreaList(LIST, tags);
        ProviderFactory.getGeoAreaDao(context).clearAll(context);
        ProviderFactory.getGeoAreaLocationTable(context).deleteAll(context);
        ProviderFactory.getGeoAreaTagTable(context).deleteAllTags(context);
        assertTrue(GeoAreaSource.save(context, areas));
        return areas;
    }

    @Test
    public void geoAreaListReadsBackWholeAroundALocation() throws Exception {
        List<GeoArea> parsed = storeList();
        // The area without tags is dropped by the parser.
        assertEquals(2, parsed.size());
        assertTrue(GeoAreaSource.hasSavedData(context));

        List<GeoArea> near = GeoAreaSource.getGeoAreas(context, at(35.6813, 139.7672));
        assertEquals(2, near.size());
        GeoArea circle = near.get(0);
        assertEquals(101, circle.geoAreaId);
        assertEquals("station", circle.geoAreaName);
        assertEquals(1, circle.locations.size());
        assertEquals(200, circle.locations.get(0).radius);
        assertEquals(35.681236, circle.locations.get(0).latitude, 1e-9);
        assertEquals("shops", circle.tags.get(0).tagName);
        GeoArea polygon = near.get(1);
        assertEquals(102, polygon.geoAreaId);
        assertEquals(4, polygon.locations.size());
        assertEquals(2, polygon.tags.size());
        assertEquals(35.69, polygon.northEastLat, 1e-9);

        // Far from both, nothing is found; by id the area comes back whole.
        assertTrue(GeoAreaSource.getGeoAreas(context, at(34.0, 135.0)).isEmpty());
        assertEquals(4, GeoAreaSource.getGeoArea(context, 102).locations.size());
    }

    @Test
    public void polygonTestUsesTheStoredPoints() throws Exception {
        storeList();
        List<jp.evvetro.android.obfuscated.model.AreaLocation> points = GeoAreaSource.getGeoArea(context, 102).locations;
        assertTrue(GeoAreaGeometry.isInsidePolygon(points, at(35.68, 139.76)));
        assertFalse(GeoAreaGeometry.isInsidePolygon(points, at(35.68, 139.79)));
        assertFalse(GeoAreaGeometry.isInsidePolygon(points, at(35.70, 139.76)));
    }

    @Test
    public void polygonSessionKeepsItsArea() throws Exception {
        storeList();
        GeoArea area = GeoAreaSource.getGeoArea(context, 102);
        GeoAreaSessionOperator.clearSessionFiles(context);
        GeoAreaSessionOperator.addPolygonSession(context, "102", "s-1", new Date(), area);

        PolygonSession session = GeoAreaSessionOperator.loadPolygonSession(context, "102");
        assertEquals("s-1", session.getSessionId());
        assertEquals(102, session.getPolygon().geoAreaId);
        assertEquals("square", session.getPolygon().geoAreaName);
        assertEquals(4, session.getPolygon().locations.size());
        assertEquals(2, session.getPolygon().locations.get(1).locationNum);
        assertEquals(null, GeoAreaSessionOperator.loadPolygonSession(context, "10"));
    }

    @Test
    public void wifiListReadsBackByIdAndBssid() {
        GeoAreaRecord wifi = new GeoAreaRecord();
        wifi.id = "w1";
        wifi.wifiUuid = "u1";
        wifi.bssid = "aa:bb:cc:dd:ee:ff";
        wifi.name = "shop wifi";
        wifi.latitude = "35.6";
        wifi.longitude = "139.7";
        wifi.visibility = "1";
        WifiTag tag = new WifiTag();
        tag.areaId = "w1";
        tag.tagId = "t1";
        tag.tagName = "shops";
        wifi.wifiTags = new ArrayList<>(Arrays.asList(tag));
        GeoAreaDbOps.clearAreas(context);
        assertTrue(GeoAreaDbOps.saveAreas(context, Arrays.asList(wifi)));

        assertTrue(GeoAreaDbOps.hasAreas(context));
        assertEquals(1, GeoAreaDbOps.countAreaRecords(context));
        GeoAreaRecord byBssid = GeoAreaDbOps.loadAreaMapByKeys(context, Arrays.asList("AA:BB:CC:DD:EE:FF")).get("aa:bb:cc:dd:ee:ff");
        assertNotNull(byBssid);
        assertEquals("shop wifi", byBssid.name);
        assertEquals("shops", byBssid.wifiTags.get(0).tagName);
        assertEquals("u1", GeoAreaDbOps.loadAreasByIds(context, Arrays.asList("w1")).get("w1").wifiUuid);
        assertEquals(1, GeoAreaDbOps.countAreasInRegion(context, 35.6, 139.7, 0.01, 0.01));
        assertEquals(0, GeoAreaDbOps.countAreasInRegion(context, 34.6, 139.7, 0.01, 0.01));
    }
}
