package jp.evvetro.android.tasks;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.PPGeoAreaTag;
import jp.evvetro.android.obfuscated.model.AreaLocation;
import jp.evvetro.android.obfuscated.model.GeoAreaTag;

/**
 * What the circle and polygon handlers share: the GEOAREA broadcast that PPSdkApiReceiver
 * dispatches, and the conversion of stored areas into the public result types.
 */
abstract class GeoAreaTaskBase {

    static void sendAtBroadcast(Context context, String areaId, PPGeoAreaResult result) {
        sendBroadcast(context, "ppsdk_action_geo_area_at", result);
    }

    static void sendInsideBroadcast(Context context, String areaId, PPGeoAreaResult result) {
        sendBroadcast(context, "ppsdk_action_geo_area_inside", result);
    }

    static void sendLeftBroadcast(Context context, String areaId, PPGeoAreaResult result) {
        sendBroadcast(context, "ppsdk_action_geo_area_left", result);
    }

    private static void sendBroadcast(Context context, String key, PPGeoAreaResult result) {
        if (context == null || result == null) {
            return;
        }
        Intent intent = new Intent("jp.evvetro.android.GEOAREA");
        intent.setPackage(context.getPackageName());
        intent.putExtra(key, result);
        context.sendBroadcast(intent);
    }

    /** The area's points as Locations, in their stored order; null for no points. */
    static List<Location> toLocations(String areaId, List<AreaLocation> areaLocations) {
        if (areaLocations == null) {
            return null;
        }
        List<Location> locations = new ArrayList<>();
        for (AreaLocation areaLocation : areaLocations) {
            Location location = new Location(areaId);
            location.setLatitude(areaLocation.latitude);
            location.setLongitude(areaLocation.longitude);
            locations.add(location);
        }
        return locations;
    }

    static List<PPGeoAreaTag> toGeoAreaTags(List<GeoAreaTag> tags, PPGeoAreaResult.PPGeoAreaResultStatus status) {
        List<PPGeoAreaTag> result = new ArrayList<>();
        if (tags != null) {
            for (GeoAreaTag tag : tags) {
                result.add(new PPGeoAreaTag(tag.tagId, tag.tagName));
            }
        }
        return result;
    }
}
