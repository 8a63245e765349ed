/*
 * Keeps geo-area session records in two line-per-session text files under the app's
 * /files/ppsdk2/session/ data directory, one for circle sessions and one for polygon sessions.
 * Writers build each line from a map of geo_area_* fields through CoordinateParser.toQueryString.
 * Readers parse a line as a JSONObject, and lookups search for the text geo_area_id":"<id>", so
 * both sides depend on the stored line being a JSON object with quoted string values. Polygon
 * lines carry one more field, the whole GeoArea serialized to a JSON string by serializePolygon
 * and rebuilt by parsePolygonArea. Adds append a line; updates pass the session ID and the rebuilt
 * line to FileUtil.replaceLine, and deletes pass the session ID to FileUtil.removeLinesContaining.
 */
package jp.evvetro.android.obfuscated.geosession;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.evvetro.android.obfuscated.model.AreaLocation;
import jp.evvetro.android.obfuscated.model.BaseRecord;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.model.GeoAreaTag;
import jp.evvetro.android.obfuscated.util.CoordinateParser;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeoAreaSessionOperator {
    /**
     * Builds the four-field circle session line; the key names must match the ones
     * parseCircleSession reads and the geo_area_id key that the lookup pattern searches for.
     */
    private static String buildSessionParams(String geoAreaId, String sessionId, String startTime, String updateTime) {
        Map<String, String> params = new HashMap<>();
        params.put("geo_area_id", geoAreaId);
        params.put("geo_area_session_id", sessionId);
        params.put("geo_area_start_time", startTime);
        params.put("geo_area_last_update_time", updateTime);
        return CoordinateParser.toQueryString(params);
    }

    /**
     * Same as buildSessionParams plus geo_polygon_area_list; when serializePolygon failed,
     * polygonAreaList is null and goes into the map as null.
     */
    private static String buildPolygonSessionParams(String geoAreaId, String sessionId, String startTime, String updateTime, String polygonAreaList) {
        Map<String, String> params = new HashMap<>();
        params.put("geo_area_id", geoAreaId);
        params.put("geo_area_session_id", sessionId);
        params.put("geo_area_start_time", startTime);
        params.put("geo_area_last_update_time", updateTime);
        params.put("geo_polygon_area_list", polygonAreaList);
        return CoordinateParser.toQueryString(params);
    }

    /**
     * Writes a GeoArea, its tags and its locations as one JSON object whose key names
     * parsePolygonArea reads back, so a renamed key must change in both methods. Returns null for
     * a null area or when a JSONException stops the build midway. Tags and locations are iterated
     * directly, so they must be non-null, and only JSONException is caught.
     */
    private static String serializePolygon(GeoArea geoArea) {
        String result = null;
        if (geoArea == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject();

            // Serialize main fields
            json.put("geoAreaID", geoArea.geoAreaId);
            json.put("geoAreaName", geoArea.geoAreaName);
            json.put("southWestLat", geoArea.southWestLat);
            json.put("southWestLon", geoArea.southWestLon);
            json.put("northEastLat", geoArea.northEastLat);
            json.put("northEastLon", geoArea.northEastLon);
            json.put("shapeType", geoArea.shapeType);
            json.put("areaType", geoArea.areaType);

            // Serialize base record fields (id, created, modified, ngFlag, updateClass)
            writeBaseRecord(json, geoArea);

            // Serialize tags array
            JSONArray tagsArray = new JSONArray();
            for (GeoAreaTag tag : geoArea.tags) {
                JSONObject tagObj = new JSONObject();
                tagObj.put("geoAreaID", tag.areaId);
                tagObj.put("geoAreaTagID", tag.tagId);
                tagObj.put("geoAreaTagName", tag.tagName);
                writeBaseRecord(tagObj, tag);
                tagsArray.put(tagObj);
            }
            json.put("geoAreaTags", tagsArray);

            // Serialize locations array
            JSONArray locationsArray = new JSONArray();
            for (AreaLocation location : geoArea.locations) {
                JSONObject locObj = new JSONObject();
                locObj.put("geoAreaID", location.areaId);
                locObj.put("num", location.locationNum);
                locObj.put("geoAreaLatitude", location.latitude);
                locObj.put("geoAreaLongitude", location.longitude);
                locObj.put("geoAreaRadius", location.radius);
                writeBaseRecord(locObj, location);
                locationsArray.put(locObj);
            }
            json.put("geoAreaLocations", locationsArray);

            result = json.toString();
        } catch (JSONException e) {
            // Return null on error
        }

        return result;
    }

    /**
     * Returns null when readLines gives null, otherwise one record per non-null line.
     * parsePolygonSession returns null only for a null line, so a malformed line still yields a
     * record whose unparsed fields keep their defaults.
     */
    public static List<PolygonSession> loadPolygonSessions(Context context) {
        String dirPath = FileUtil.getDataDirPath(context, "/files/ppsdk2/session/");
        List<String> lines = FileUtil.readLines("pp_geo_polygon_session.txt", dirPath);

        if (lines == null) {
            return null;
        }

        List<PolygonSession> results = new ArrayList<>();
        for (String line : lines) {
            PolygonSession record = parsePolygonSession(line);
            if (record != null) {
                results.add(record);
            }
        }

        return results;
    }

    /**
     * Finds a circle session line by area ID, not session ID. For geoAreaId 12 the pattern is
     * geo_area_id":"12", which relies on the stored line holding the ID in exactly that quoted
     * form.
     */
    public static CircleSession loadCircleSession(Context context, String geoAreaId) {
        String dirPath = FileUtil.getDataDirPath(context, "/files/ppsdk2/session/");

        // Build search pattern: geo_area_id":"value"
        StringBuilder pattern = new StringBuilder();
        pattern.append("geo_area_id").append("\":\"").append(geoAreaId).append("\"");

        String line = FileUtil.findLineInFile(context, "pp_geo_session.txt", dirPath, pattern.toString());
        return parseCircleSession(line);
    }

    /**
     * Only a null line gives null. A line that is not valid JSON or lacks a key still returns a
     * CircleSession, with the setters before the failing getString applied and the rest left at
     * defaults. For example, a line without geo_area_last_update_time keeps its area and session
     * IDs but gets neither time.
     */
    private static CircleSession parseCircleSession(String line) {
        if (line == null) {
            return null;
        }

        CircleSession session = new CircleSession();
        try {
            JSONObject json = new JSONObject(line);
            session.setAreaId(json.getString("geo_area_id"));
            session.setSessionId(json.getString("geo_area_session_id"));
            session.setLastUpdateTime(json.getString("geo_area_last_update_time"));
            session.setStartTime(json.getString("geo_area_start_time"));
        } catch (Exception e) {
            // Leave session with defaults on error
        }

        return session;
    }

    /**
     * Appends a new circle session line whose start and last-update times are the same moment,
     * formatted as yyyy/MM/dd HH:mm:ss.SSS with a time part such as 14:05:09.042. A null area or
     * session ID writes nothing.
     */
    public static void addCircleSession(Context context, String areaId, String sessionId, Date startTime) {
        if (areaId == null || sessionId == null) {
            return;
        }

        // Log message is built but never output
        new StringBuilder().append("[PPGeoAreaSessionOperator][addCircleSessionInfo] サークルセッション保存 ジオエリアID : ").append(areaId).append(", セッションID : ").append(sessionId);

        String formattedTime = DateFormatter.format(startTime, "yyyy/MM/dd HH:mm:ss" + ".SSS");

        String line = buildSessionParams(areaId, sessionId, formattedTime, formattedTime);
        FileUtil.appendLine(context, "pp_geo_session.txt", FileUtil.getDataDirPath(context, "/files/ppsdk2/session/"), line, true);
    }

    /**
     * Like addCircleSession, but also requires a non-null geoArea and stores its serialized form
     * in the line, so the file keeps a copy of the area as it was at the time of the call.
     */
    public static void addPolygonSession(Context context, String areaId, String sessionId, Date startTime, GeoArea geoArea) {
        if (areaId == null || sessionId == null || geoArea == null) {
            return;
        }

        // Log message is built but never output
        new StringBuilder().append("[PPGeoAreaSessionOperator][addPolygonSessionInfo] ポリゴンセッション保存 ジオエリアID : ").append(areaId).append(", セッションID : ").append(sessionId);

        String formattedTime = DateFormatter.format(startTime, "yyyy/MM/dd HH:mm:ss" + ".SSS");

        String serializedPolygon = serializePolygon(geoArea);
        String line = buildPolygonSessionParams(areaId, sessionId, formattedTime, formattedTime, serializedPolygon);

        FileUtil.appendLine(context, "pp_geo_polygon_session.txt", FileUtil.getDataDirPath(context, "/files/ppsdk2/session/"), line, true);
    }

    /**
     * Rewrites a polygon session with its original start time, the current time as last update and
     * a fresh serialization of the record's polygon. The start time goes back out as the already
     * formatted string read from the file.
     */
    public static void updatePolygonSession(Context context, PolygonSession areaRecord) {
        if (context == null || areaRecord == null) {
            return;
        }

        // Log message is built but never output
        new StringBuilder().append("[PPGeoAreaSessionOperator][updatePolygonSessionInfo] ポリゴンセッション更新 ジオエリアID : ").append(areaRecord.getAreaId()).append(", セッションID : ").append(areaRecord.getSessionId());

        String currentTime = DateFormatter.format(new Date(), "yyyy/MM/dd HH:mm:ss" + ".SSS");

        GeoArea polygon = areaRecord.getPolygon();
        String serializedPolygon = serializePolygon(polygon);

        String line = buildPolygonSessionParams(
                areaRecord.getAreaId(),
                areaRecord.getSessionId(),
                areaRecord.getStartTime(),
                currentTime,
                serializedPolygon);

        FileUtil.replaceLine(context, "pp_geo_polygon_session.txt", FileUtil.getDataDirPath(context, "/files/ppsdk2/session/"), areaRecord.getSessionId(), line);
    }

    /**
     * Keeps the stored start time string and stamps the current time as last update, so after an
     * update the two times differ, while after addCircleSession they are equal.
     */
    public static void updateCircleSession(Context context, CircleSession session) {
        if (context == null || session == null) {
            return;
        }

        // Log message is built but never output
        new StringBuilder().append("[PPGeoAreaSessionOperator][updateCircleSessionInfo] サークルセッション更新 ジオエリアID : ").append(session.getAreaId()).append(", セッションID : ").append(session.getSessionId());

        String currentTime = DateFormatter.format(new Date(), "yyyy/MM/dd HH:mm:ss" + ".SSS");

        String line = buildSessionParams(
                session.getAreaId(),
                session.getSessionId(),
                session.getStartTime(),
                currentTime);

        FileUtil.replaceLine(context, "pp_geo_session.txt", FileUtil.getDataDirPath(context, "/files/ppsdk2/session/"), session.getSessionId(), line);
    }

    /**
     * Adds the five shared BaseRecord fields to json. A JSONException stops at the failing key and
     * keeps the keys already added, so the object can lack the later base fields.
     */
    private static void writeBaseRecord(JSONObject json, BaseRecord record) {
        try {
            json.put("id", record.id);
            json.put("created", record.created);
            json.put("modified", record.modified);
            json.put("ngFlag", record.ngFlag);
            json.put("updateClass", record.updateClass);
        } catch (JSONException e) {
            // Ignore base record fields on error
        }
    }

    /**
     * Reads the same five keys in the same order, and the first missing or mistyped key stops
     * reading. For an object without ngFlag, id, created and modified are set, while ngFlag and
     * updateClass keep their earlier values.
     */
    private static void readBaseRecord(BaseRecord record, JSONObject json) {
        try {
            record.id = json.getInt("id");
            record.created = json.getString("created");
            record.modified = json.getString("modified");
            record.ngFlag = json.getInt("ngFlag");
            record.updateClass = json.getString("updateClass");
        } catch (JSONException e) {
            // Leave record with defaults on error
        }
    }


    /**
     * Same area-ID lookup as loadCircleSession, applied to the polygon session file.
     */
    public static PolygonSession loadPolygonSession(Context context, String geoAreaId) {
        String dirPath = FileUtil.getDataDirPath(context, "/files/ppsdk2/session/");

        // Build search pattern: geo_area_id":"value"
        StringBuilder pattern = new StringBuilder();
        pattern.append("geo_area_id").append("\":\"").append(geoAreaId).append("\"");

        String line = FileUtil.findLineInFile(context, "pp_geo_polygon_session.txt", dirPath, pattern.toString());
        return parsePolygonSession(line);
    }

    /**
     * Parses like parseCircleSession, then rebuilds the polygon only when geo_polygon_area_list is
     * present. Any exception is caught here, including one that escapes parsePolygonArea. It
     * leaves the polygon unset but keeps the ID and time fields already read.
     */
    private static PolygonSession parsePolygonSession(String line) {
        if (line == null) {
            return null;
        }

        PolygonSession record = new PolygonSession();
        try {
            JSONObject json = new JSONObject(line);
            record.setAreaId(json.getString("geo_area_id"));
            record.setSessionId(json.getString("geo_area_session_id"));
            record.setLastUpdateTime(json.getString("geo_area_last_update_time"));
            record.setStartTime(json.getString("geo_area_start_time"));

            if (json.has("geo_polygon_area_list")) {
                String polygonJson = json.getString("geo_polygon_area_list");
                GeoArea polygon = parsePolygonArea(polygonJson);
                record.setPolygon(polygon);
            }
        } catch (Exception e) {
            // Ignore and return record anyway
        }

        return record;
    }


    /**
     * Passes both session file names to FileUtil.deleteFile, circle file first and then polygon
     * file.
     */
    public static void clearSessionFiles(Context context) {
        String dirPath = FileUtil.getDataDirPath(context, "/files/ppsdk2/session/");
        FileUtil.deleteFile(context, "pp_geo_session.txt", dirPath);
        FileUtil.deleteFile(context, "pp_geo_polygon_session.txt", dirPath);
    }

    /**
     * Reverses serializePolygon key by key, rebuilding the tag and location lists from their JSON
     * arrays. On a JSONException the partly filled GeoArea is still returned; a missing
     * geoAreaTags array, for instance, leaves tags and locations as a new GeoArea has them.
     */
    private static GeoArea parsePolygonArea(String polygonJson) {
        if (polygonJson == null) {
            return null;
        }

        GeoArea geoArea = new GeoArea();
        try {
            JSONObject json = new JSONObject(polygonJson);

            // Parse basic fields
            geoArea.geoAreaId = json.getInt("geoAreaID");
            geoArea.geoAreaName = json.getString("geoAreaName");
            geoArea.southWestLat = json.getDouble("southWestLat");
            geoArea.southWestLon = json.getDouble("southWestLon");
            geoArea.northEastLat = json.getDouble("northEastLat");
            geoArea.northEastLon = json.getDouble("northEastLon");
            geoArea.shapeType = json.getInt("shapeType");
            geoArea.areaType = json.getInt("areaType");

            // Parse base record fields
            readBaseRecord(geoArea, json);

            // Parse tags array
            JSONArray tagsArray = json.getJSONArray("geoAreaTags");
            List<GeoAreaTag> tags = new ArrayList<>();
            for (int i = 0; i < tagsArray.length(); i++) {
                // The cast throws ClassCastException for a non-object element; that is not a
                // JSONException, so it leaves this method and is caught in parsePolygonSession.
                JSONObject tagJson = (JSONObject) tagsArray.get(i);
                GeoAreaTag tag = new GeoAreaTag();

                tag.areaId = tagJson.getInt("geoAreaID");
                tag.tagId = tagJson.getString("geoAreaTagID");
                tag.tagName = tagJson.getString("geoAreaTagName");
                readBaseRecord(tag, tagJson);

                tags.add(tag);
            }
            geoArea.tags = tags;

            // Parse locations array
            JSONArray locationsArray = json.getJSONArray("geoAreaLocations");
            List<AreaLocation> locations = new ArrayList<>();
            for (int i = 0; i < locationsArray.length(); i++) {
                JSONObject locJson = (JSONObject) locationsArray.get(i);
                AreaLocation location = new AreaLocation();

                location.areaId = locJson.getInt("geoAreaID");
                location.locationNum = locJson.getInt("num");
                location.latitude = locJson.getDouble("geoAreaLatitude");
                location.longitude = locJson.getDouble("geoAreaLongitude");
                location.radius = locJson.getInt("geoAreaRadius");
                readBaseRecord(location, locJson);

                locations.add(location);
            }
            geoArea.locations = locations;

        } catch (JSONException e) {
            // Ignore and return object anyway
        }

        return geoArea;
    }

    /**
     * Hands the session ID to removeLinesContaining for the circle file only; deletePolygonSession
     * covers the polygon file.
     */
    public static void deleteCircleSession(Context context, String sessionId) {
        String dirPath = FileUtil.getDataDirPath(context, "/files/ppsdk2/session/");
        FileUtil.removeLinesContaining(context, "pp_geo_session.txt", dirPath, sessionId);
    }

    public static void deletePolygonSession(Context context, String sessionId) {
        String dirPath = FileUtil.getDataDirPath(context, "/files/ppsdk2/session/");
        FileUtil.removeLinesContaining(context, "pp_geo_polygon_session.txt", dirPath, sessionId);
    }
}
