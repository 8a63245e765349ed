/*
 * Turns geo-area events into PPGeoAreaResult objects and publishes them as broadcasts and
 * notifications. Each handler loads the area's circle session and area data. It builds a circle
 * from the area's first location and a result whose session ID, start time and duration come from
 * the session, or are new when there is none. handleAt opens a session for a first detection and
 * counts it against a limit, handleLeft publishes and then deletes the session, and handleInside
 * publishes without changing sessions. AT, INSIDE and LEFT results for one visit therefore share a
 * session ID and start time.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.location.Location;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.evvetro.android.PPGeoAreaCircle;
import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.obfuscated.beacon.GeoAreaSource;
import jp.evvetro.android.obfuscated.geosession.CircleSession;
import jp.evvetro.android.obfuscated.geosession.GeoAreaSessionOperator;
import jp.evvetro.android.obfuscated.sender.GeoAreaNotifier;
import jp.evvetro.android.obfuscated.model.AreaLocation;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.LocationUtil;

/**
 * ジオエリア結果イベントハンドラ.
 *
 * ・結果オブジェクトの組み立て
 * ・結果イベントの種類によるフロー分岐
 * ・結果Intentのブロードキャスト
 * ・結果通知の発行
 */
public final class GeoAreaEventHandler extends GeoAreaTaskBase {

    // ─────────────────────────────────────────────────────────────────
    // private ヘルパー — リソース組み立て系
    // ─────────────────────────────────────────────────────────────────

    /**
     * String → int（NumberFormatException は 0 とみなす）.
     */
    private static int parseIntOrZero(String value) {
        // Integer.valueOf throws NumberFormatException for null and for non-numbers alike, so "12"
        // gives 12 while null or "abc" gives 0, which then looks up area 0.
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * GeoArea(再帰構造) → PPGeoAreaCircle ツリー変換.
     *
     * @param area   GeoArea オブジェクト（null 許容）
     * @param status ジオエリア結果ステータス
     */
    private static PPGeoAreaCircle buildGeoAreaCircle(GeoArea area,
            PPGeoAreaResult.PPGeoAreaResultStatus status) {

        // Null in, null out; the caller still builds a result with no area.
        if (area == null) {
            return null;
        }

        String areaID = String.valueOf(area.geoAreaId);
        String name   = area.geoAreaName;

        List<Location> locations = toLocations(areaID, area.locations);

        Location location = null;
        int radius = 0;
        // Only the first stored location and its radius describe the circle; with none, location
        // is null and radius 0.
        if (locations != null && locations.size() > 0) {
            location = locations.get(0);
            radius   = area.locations.get(0).radius;
        }

        // Stored areas carry no parent area, so the circle has no parent. Its tags are the area's.
        PPGeoAreaCircle circle = new PPGeoAreaCircle(areaID, name, null, location, radius);
        circle.getTags().addAll(toGeoAreaTags(area.tags, status));
        return circle;
    }

    /**
     * CircleSession・GeoAreaCircle → PPGeoAreaResult 組み立て.
     *
     * @param context Context（null 許容）
     * @param circle  CircleSession（null 許容：新規セッションの場合）
     * @param area    PPGeoAreaCircle（null 許容）
     * @param status  ジオエリア結果ステータス
     */
    private static PPGeoAreaResult buildGeoAreaResult(Context context, CircleSession circle,
            PPGeoAreaCircle area, PPGeoAreaResult.PPGeoAreaResultStatus status) {

        Date endTime = new Date();

        Date startTime;
        long input;
        String geoAreaSessionID;

        // Without a session the result gets a new random ID, starts now and lasts 0 ms. With one,
        // it keeps the session's ID and start, and diffMillis computes the duration between the
        // stored start and now.
        if (circle == null) {
            geoAreaSessionID = UUID.randomUUID().toString();
            input = 0;
            startTime = endTime;
        } else {
            try {
                startTime = DateFormatter.parse(circle.getStartTime(), "yyyy/MM/dd HH:mm:ss.SSS");
            } catch (Exception e) {
                ErrorLogger.log(context, ExceptionFormatter.format(e));
                startTime = null;
            }
            input = DateFormatter.diffMillis(endTime, startTime);
            geoAreaSessionID = circle.getSessionId();
        }

        return new PPGeoAreaResult(geoAreaSessionID, startTime, endTime, input, status, area);
    }

    // ─────────────────────────────────────────────────────────────────
    // ジオエリアイベントハンドラ
    // ─────────────────────────────────────────────────────────────────

    /**
     * INSIDE 処理（エントリ / インサイドプッシュ共通）.
     *
     * ブロードキャスト・通知を発行する。
     *
     * @param context Context
     * @param area    GeoArea オブジェクト
     * @param trackingLocation 判定に使用したLocation
     */
    public static void handleInside(Context context, GeoArea area, Location trackingLocation) {
        // handleInside only reads the session; it never creates, updates or deletes one.
        String areaID = String.valueOf(area.geoAreaId);
        CircleSession circle = GeoAreaSessionOperator.loadCircleSession(context, areaID);
        PPGeoAreaCircle geoAreaCircle = buildGeoAreaCircle(area, PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_INSIDE);
        PPGeoAreaResult result = buildGeoAreaResult(
                context, circle, geoAreaCircle, PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_INSIDE);
        boolean isEntered = true;
        // With an open session the device counts as inside. Without one, the tracking location
        // must lie within the first location's radius, e.g. a point at distance 80 passes for
        // radius 100 and fails for radius 50. An area with no locations ends here.
        if (circle == null) {
            List<AreaLocation> locations = area.locations;
            if (locations.size() == 0) {
                return;
            }
            AreaLocation loc = locations.get(0);
            isEntered = LocationUtil.isWithinDistance(
                    trackingLocation.getLatitude(), trackingLocation.getLongitude(),
                    loc.latitude, loc.longitude, loc.radius);
        }
        if (isEntered) {
            // The broadcast goes out before the notification.
            sendInsideBroadcast(context, areaID, result);
            GeoAreaNotifier.notifyInside(context, result);
        }
    }

    /**
     * AT 処理（エントリ / インサイドプッシュ共通）.
     *
     * 検出上限に達している場合は処理せず false を返す。
     *
     * @param context Context
     * @param areaID  ジオエリアID
     * @return 新規に検出した場合 true
     */
    public static boolean handleAt(Context context, String areaID) {
        // Once the detection limit is reached, nothing is published and existing sessions are not
        // updated either.
        if (AppConfigManager.getInstance(context).isGeoAreaLimitReached()) {
            return false;
        }

        CircleSession circle = GeoAreaSessionOperator.loadCircleSession(context, areaID);
        GeoArea area = GeoAreaSource.getGeoArea(context, parseIntOrZero(areaID));

        PPGeoAreaResult result = buildGeoAreaResult(
                context,
                circle,
                buildGeoAreaCircle(area, PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_AT),
                PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_AT);

        // Stops without touching sessions when the result carries no area.
        if (result.getPpGeoArea() == null) {
            return false;
        }
        // First detection: notify, broadcast, then store a session with the result's new ID and
        // start time so that later INSIDE and LEFT results reuse them, and count it toward the
        // limit.
        if (circle == null) {
            GeoAreaNotifier.notifyAt(context, result);
            sendAtBroadcast(context, areaID, result);
            GeoAreaSessionOperator.addCircleSession(
                    context, areaID, result.getGeoAreaSessionID(), result.getStartTime());
            AppConfigManager.getInstance(context).incrementGeoAreaDetectCount();
            return true;
        }
        // A repeat detection in an open session only updates the session and reports false.
        GeoAreaSessionOperator.updateCircleSession(context, circle);
        return false;
    }

    /**
     * LEFT 処理.
     *
     * ブロードキャスト・通知を発行し、CircleSession を削除する。
     *
     * @param context Context
     * @param areaID  ジオエリアID
     */
    public static void handleLeft(Context context, String areaID) {
        CircleSession circle = GeoAreaSessionOperator.loadCircleSession(context, areaID);
        GeoArea area = GeoAreaSource.getGeoArea(context, parseIntOrZero(areaID));
        PPGeoAreaResult result = buildGeoAreaResult(
                context,
                circle,
                buildGeoAreaCircle(area, PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_LEFT),
                PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_LEFT);
        // Publishing needs an area, but the session is deleted either way, so a LEFT for an area
        // no longer stored still closes its session.
        if (result.getPpGeoArea() != null) {
            GeoAreaNotifier.notifyLeft(context, result);
            sendLeftBroadcast(context, areaID, result);
        }
        // Deleting by session ID ends the session, so a later AT for this area starts a new one.
        if (circle != null) {
            GeoAreaSessionOperator.deleteCircleSession(context, circle.getSessionId());
        }
    }
}
