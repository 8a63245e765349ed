/*
 * Converts JSON text from the server into area model objects. parseIdNameMap turns a tag list into
 * a map from id to name. parseGeoAreaList uses that map to name each area's tags, and builds each
 * area's coordinate list through parseCoordinateList. Parsing the outer array is strict and throws
 * JSONException. Each area entry, however, is parsed inside its own try, so a malformed entry is
 * logged and skipped while the other entries are still kept.
 */
package jp.evvetro.android.obfuscated.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.evvetro.android.obfuscated.model.AreaLocation;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.model.GeoAreaTag;

public final class GeoAreaUtil {

    /**
     * 文字列をintに変換する。変換不能な場合は、デフォルト値を返す。
     * @param source 変換元文字列
     * @param def デフォルト値
     * @return int変換した値。変換不能時は、デフォルト値
     */
    private static int parseIntOrDefault(String source, int def) {
        // Returns def for null, empty or non-integer text; for example ("12", 0) gives 12 and
        // ("x", 0) gives 0.
        int ret = def;
        try {
            ret = Integer.parseInt(source);
        } catch (NumberFormatException e) {
        }
        return ret;
    }

    /**
     * GeoAreaタグ定義リストレスポンスの解析
     * @param body JSON形式のタグ定義リストレスポンス
     * @return OK(タグIDとタグ名のマップ)
     * @throws JSONException JSONの構造に関するパースエラー
     */
    public static HashMap<String, String> parseIdNameMap(final String body) throws JSONException {
        //------------------------
        // パースする
        //------------------------

        // nullチェック
        HashMap<String, String> map = new HashMap<>();
        // A null or empty body yields an empty map rather than an exception.
        if (TextUtils.isEmpty(body)) {
            return map;
        }

        // パースする
        JSONArray tagArray = new JSONArray(body);
        for (int i = 0; i < tagArray.length(); i++) {
            JSONObject item = tagArray.getJSONObject(i);
            // A missing id or name throws JSONException out of the method. If an id repeats, the
            // name from its last occurrence is kept.
            String id = item.getString("id");
            String name = item.getString("name");
            map.put(id, name);
        }

        return map;
    }

    /**
     * エリアタグ管理Entityリストの生成処理
     * @param areaId    エリアID
     * @param src       タグを含むJSON配列
     * @param tagMap    タグIDとタグ名のマップ
     * @return エリアタグ管理エンティティリスト(nullは返却しない)
     * @throws JSONException JSONの構造に関するパースエラー
     */
    private static List<GeoAreaTag> createTagList(final int areaId, final JSONArray src, final HashMap<String, String> tagMap) throws JSONException {
        List<GeoAreaTag> ret = new ArrayList<>();
        // GeoArea応答に含まれるタグは、マスタを辿る形で集積していく
        // 未知のタグが混在している場合でもエラー扱いにはしない
        for (int iCnt = 0; iCnt < src.length(); iCnt++) {
            GeoAreaTag entity = new GeoAreaTag();
            entity.areaId = areaId;
            // Each array element must be a string. Any other type throws ClassCastException, which
            // parseGeoAreaList catches for that area.
            entity.tagId = (String) src.get(iCnt);
            // An id that is absent from tagMap gives a tag with a null name rather than an error.
            entity.tagName = tagMap.get(src.get(iCnt));

            ret.add(entity);
        }
        return ret;
    }

    /**
     * JSONレスポンスから位置情報付きジオエリア定義のリストを作成する。
     * @param body ジオエリア定義を含むJSON文字列
     * @param tagMap タグマスタ
     * @return OK(ジオエリア定義リスト)
     * @throws JSONException JSONの構造に関するパースエラー
     */
    public static List<GeoArea> parseGeoAreaList(final String body, final HashMap<String, String> tagMap) throws JSONException {
        //------------------------
        // APIレスポンスをパースして、位置情報付きジオエリア定義のリストを作成する。
        //------------------------
        List<GeoArea> entityList = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return entityList;
        }

        JSONArray areaArray = new JSONArray(body);
        // Despite its name, this holds the number of area entries in the response.
        final int iTagMapSize = areaArray.length();

        for (int i = 0; i < iTagMapSize; i++) {
            // A failure inside one entry is caught at the end of the loop body and logged, and the
            // loop moves on to the next entry.
            try {
                JSONObject objGeoArea = areaArray.getJSONObject(i);

                // 座標群
                JSONObject objGeoAreaDetail = objGeoArea.getJSONObject("geoarea_detail");

                // An id of 0, or one that does not parse as an int, is treated as absent and the
                // entry is dropped.
                int areaId = parseIntOrDefault(objGeoArea.getString("geoarea_id"), 0);

                if (areaId == 0) {
                    continue;
                }

                // Null means the radius was invalid, and such an area is dropped.
                List<AreaLocation> entityLocList = parseCoordinateList(objGeoAreaDetail, areaId);
                if (null == entityLocList) {
                    continue;
                }
                // A missing geoarea_tags array throws and the entry is skipped. An empty array
                // also drops the area, through the length check below.
                List<GeoAreaTag> entityTagList;

                // タグ情報
                JSONArray geoAreaTag = objGeoArea.getJSONArray("geoarea_tags");

                // タグを持たないエリア定義は捨てる
                if (0 != geoAreaTag.length()) {
                    // タグ管理
                    entityTagList = createTagList(areaId, geoAreaTag, tagMap);

                    // 管理情報
                    GeoArea entity = new GeoArea();

                    entity.locations = entityLocList;
                    entity.tags = entityTagList;

                    // 全体の管理情報
                    entity.geoAreaId = areaId;
                    entity.areaType = objGeoArea.getInt("area_type");
                    entity.geoAreaName = objGeoArea.getString("name");
                    entity.shapeType = objGeoArea.getInt("shape_type");

                    // Shape type 2 also reads the outline corners into the north-east and
                    // south-west bounds. Other shapes leave those fields at their defaults.
                    if (2 == entity.shapeType) {
                        // 矩形算出に使う矩形データ(nullチェック不要)
                        JSONObject objGeoAreaOutline = objGeoAreaDetail.getJSONObject("outline_top_coordinate");

                        // 北東
                        JSONObject objNorthWest = objGeoAreaOutline.getJSONObject("north_east");
                        entity.northEastLat = CoordinateParser.parseCoordinate(objNorthWest.getString("latitude"));
                        entity.northEastLon = CoordinateParser.parseCoordinate(objNorthWest.getString("longitude"));

                        // 南西
                        JSONObject objSouthEast = objGeoAreaOutline.getJSONObject("south_west");
                        entity.southWestLat = CoordinateParser.parseCoordinate(objSouthEast.getString("latitude"));
                        entity.southWestLon = CoordinateParser.parseCoordinate(objSouthEast.getString("longitude"));
                    }
                    // debug
                    if (10 > i) {
                        for (AreaLocation entityLoc : entity.locations) {
                        }
                        for (GeoAreaTag entityTag : entity.tags) {
                        }
                    }

                    // Only entries with a nonzero id, a valid radius and at least one tag reach
                    // this list.
                    entityList.add(entity);
                }
            } catch (Exception e) {
                StringBuilder log = new StringBuilder();
                log.append("[PPGeoAreaUtil][getGeoAreaDataEntityList] exception : ").append(e.getMessage());
                Log.w("GeoAreaUtil", log.toString(), e);
            }
        }
        return entityList;
    }

    /**
     * 座標配列から位置情報付きジオエリア管理エンティティを生成して、リストを返す。<br>
     * radiusが数値として解釈できない場合は、生成しない。
     *
     * @param detailBody 座標情報群を含むJSONオブジェクト
     * @param areaId エリアID
     * @return 座標管理エンティティ(AreaLocation)リスト(radiusが不正な場合は、null)
     * @throws JSONException JSONの構造に関するパースエラー
     */
    private static List<AreaLocation> parseCoordinateList(JSONObject detailBody, int areaId) throws JSONException {
        List<AreaLocation> locList = null;


        // A radius that does not parse, and also a literal "-1", returns null; for example "abc" →
        // -1 → null.
        int radius = parseIntOrDefault(detailBody.getString("radius"), -1);
        if (-1 == radius) {
            return null;
        }

        locList = new ArrayList<>();
        // A missing coordinate_list throws JSONException. An empty list yields an empty, non-null
        // location list.
        JSONArray objCoordinateList = detailBody.getJSONArray("coordinate_list");

        for (int i = 0; i < objCoordinateList.length(); i++) {
            JSONObject coordinate = objCoordinateList.getJSONObject(i);

            AreaLocation entity = new AreaLocation();
            entity.areaId = areaId;
            entity.locationNum = coordinate.getInt("num");
            entity.latitude = CoordinateParser.parseCoordinate(coordinate.getString("latitude"));
            entity.longitude = CoordinateParser.parseCoordinate(coordinate.getString("longitude"));
            entity.radius = radius; // JSON内のCoordinateからではなく、外枠のradiusとする

            locList.add(entity);
        }
        return locList;
    }
}
