package jp.evvetro.android.obfuscated.beacon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.evvetro.android.obfuscated.database.GeoAreaDao;
import jp.evvetro.android.obfuscated.database.GeoAreaLocationTable;
import jp.evvetro.android.obfuscated.database.GeoAreaTagTable;
import jp.evvetro.android.obfuscated.database2.GeoAreaDatabaseHelper;
import jp.evvetro.android.obfuscated.model.AreaLocation;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.model.GeoAreaTag;
import jp.evvetro.android.obfuscated.provider.ProviderFactory;
import jp.evvetro.android.obfuscated.retry.RetryableDbOperation;

/**
 * The stored geo area list: saving it, and reading areas whole (with their tags and points) by id
 * or around a location.
 */
public final class GeoAreaSource {

    /** Whether a list was saved (its rows carry the ng flag). */
    public static boolean hasSavedData(Context context) {
        GeoAreaDao dao = ProviderFactory.getGeoAreaDao(context);
        return dao != null && dao.getFlaggedCount(context) > 0;
    }

    /** Whether the store is there to sync into, as S3Manager asks of each list's store. */
    public static boolean hasGeoAreaData(Context context) {
        GeoAreaDao dao = ProviderFactory.getGeoAreaDao(context);
        return dao != null && dao.isEnabled(context);
    }

    /** Stores the areas with their points and tags, all or none. */
    public static boolean save(final Context context, final List<GeoArea> areas) {
        final GeoAreaDatabaseHelper helper = GeoAreaDatabaseHelper.getInstance(context);
        if (helper == null || areas == null) {
            return false;
        }
        Boolean result = (Boolean) new RetryableDbOperation() {
            @Override
            public final Object execute() throws Exception {
                SQLiteDatabase db = helper.getWritableDatabase();
                List<List<String>> locations = new ArrayList<>();
                List<List<String>> tags = new ArrayList<>();
                for (GeoArea area : areas) {
                    if (area.locations != null) {
                        for (AreaLocation location : area.locations) {
                            locations.add(row(String.valueOf(area.geoAreaId), String.valueOf(location.locationNum),
                                    String.valueOf(location.latitude), String.valueOf(location.longitude),
                                    String.valueOf(location.radius), "1"));
                        }
                    }
                    if (area.tags != null) {
                        for (GeoAreaTag tag : area.tags) {
                            tags.add(row(String.valueOf(area.geoAreaId), tag.tagId, tag.tagName, "1"));
                        }
                    }
                }
                db.beginTransaction();
                try {
                    new GeoAreaDao(db).insertAll(areas);
                    new GeoAreaLocationTable(db).insertAll(locations);
                    new GeoAreaTagTable(db).insertTags(tags);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return true;
            }
        }.runWithRetry();
        return result != null && result;
    }

    private static List<String> row(String... values) {
        List<String> row = new ArrayList<>();
        for (String value : values) {
            row.add(value);
        }
        return row;
    }

    /** The area with this geo area id, or null. */
    public static GeoArea getGeoArea(Context context, int geoAreaId) {
        GeoAreaDao dao = ProviderFactory.getGeoAreaDao(context);
        if (dao == null) {
            return null;
        }
        GeoArea area = dao.getById(context, geoAreaId);
        return area == null ? null : complete(context, area);
    }

    /**
     * The circle areas with a centre near the location, then the polygon areas whose box holds
     * it; each once.
     */
    public static List<GeoArea> getGeoAreas(Context context, Location location) {
        List<GeoArea> result = new ArrayList<>();
        GeoAreaDao dao = ProviderFactory.getGeoAreaDao(context);
        GeoAreaLocationTable locationTable = ProviderFactory.getGeoAreaLocationTable(context);
        if (dao == null || locationTable == null || location == null) {
            return result;
        }
        Map<Integer, GeoArea> areas = new LinkedHashMap<>();
        List<AreaLocation> nearby = locationTable.loadNearby(context, location.getLatitude(), location.getLongitude());
        if (nearby != null) {
            for (AreaLocation point : nearby) {
                if (!areas.containsKey(point.areaId)) {
                    GeoArea area = dao.getById(context, point.areaId);
                    if (area != null) {
                        areas.put(point.areaId, area);
                    }
                }
            }
        }
        List<GeoArea> polygons = dao.getByLocation(context, location);
        if (polygons != null) {
            for (GeoArea area : polygons) {
                if (!areas.containsKey(area.geoAreaId)) {
                    areas.put(area.geoAreaId, area);
                }
            }
        }
        for (GeoArea area : areas.values()) {
            result.add(complete(context, area));
        }
        return result;
    }

    private static GeoArea complete(Context context, GeoArea area) {
        GeoAreaTagTable tagTable = ProviderFactory.getGeoAreaTagTable(context);
        GeoAreaLocationTable locationTable = ProviderFactory.getGeoAreaLocationTable(context);
        if (tagTable != null) {
            area.tags = tagTable.loadTagsByAreaId(context, area.geoAreaId);
        }
        if (locationTable != null) {
            area.locations = locationTable.loadByAreaId(context, area.geoAreaId);
        }
        return area;
    }
}
