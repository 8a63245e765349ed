/*
 * Downloads the condition list of one inside push and turns it into a GeoAreaList without storing
 * anything. fetchInsidePushList builds the URL from the bucket, app key and inside push id. It
 * obtains and loads an auth token as the other requests do, sends the request and checks
 * status_code. Only status 2000 reaches parseInsidePushList, which resolves tag names and parses
 * the areas; every other path returns null.
 */
package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.json.JsonMapConverter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.response.GeoAreaList;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.GeoAreaUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to download the inside push condition list.
 */
public final class InsidePushListRequest extends SyncTask {
    /**
     * Inside Push ID.
     */
    private String insidePushId;

    /**
     * Constructor with params.
     *
     * @param context Context
     * @param insidePushId Inside Push ID
     */
    public InsidePushListRequest(final Context context, final String insidePushId) {
        super(context);
        // Used both in the URL path and as the insidePushId of the returned list.
        this.insidePushId = insidePushId;
    }

    @Override
    protected final void prepareUrl() {
        if (appKey == null) {
            return;
        }
        // Example: app key k1, id 42 and uuid u give
        // <bucket>/manager_v2_push/app_key/k1/inside_push/42/inside_condition_list.json.gz?uuid=u.
        url = UrlBuilder.getBucketUrl() + "/manager_v2_push/app_key/"
                + appKey + "/inside_push/" + insidePushId + "/inside_condition_list.json.gz?uuid=" + uuid;
    }

    @Override
    protected final void prepareBody() {
    }

    @Override
    protected final void loadCache() {
        loadFromCache(url, uuid);
    }

    /**
     * Downloads and parse inside push information.
     */
    public final GeoAreaList fetchInsidePushList() {
        // Stays null unless status 2000 is received and parsing succeeds.
        GeoAreaList geoAreaList = null;
        try {
            prepareUrl();
            // Returns null when a token is needed but storeToken fails. With the auth-disuse flag
            // set, this block is skipped.
            if (!AppMetaFlags.isS3AuthDisuse(appContext)) {
                if (!hasCache()) {
                    AppAuthRequest authRequest = new AppAuthRequest(appContext);
                    if (!authRequest.storeToken()) {
                        return null;
                    }
                }
                loadCache();
            }

            String response = null;

            response = requester.send(authToken, null, url, null);
            HashMap<String, String> jsonMap = new HashMap<>();
            // An empty reply or a non-numeric status_code leaves statusCode at 0, so null is
            // returned.
            if (!TextUtils.isEmpty(response)) {
                jsonMap = JsonMapConverter.toMap(new JSONObject(response));
            }
            int statusCode = 0;
            String statusCodeSrc = jsonMap.get("status_code");
            if (!TextUtils.isEmpty(statusCodeSrc)) {
                try {
                    statusCode = Integer.parseInt(jsonMap.get("status_code"));
                } catch (NumberFormatException e) {
                }
            }
            if (2000 == statusCode) {
                geoAreaList = parseInsidePushList(jsonMap);
            }
        } catch (ParseException e) {
            new StringBuilder("ParseException").append(e.getMessage());
        } catch (JSONException e) {
            new StringBuilder("JSONException").append(e.getMessage());
        } catch (NullPointerException e) {
            new StringBuilder("NullPointerException").append(e.getMessage());
            String errorMsg = ExceptionFormatter.format(e);
            ErrorLogger.log(appContext, errorMsg);
        } catch (Exception e) {
            String errorMsg = ExceptionFormatter.format(e);
            ErrorLogger.log(appContext, errorMsg);
        }
        return geoAreaList;
    }

    /**
     * Parses inside push Geofence/Beacon list.
     *
     * @param jsonData JSON response data
     */
    private GeoAreaList parseInsidePushList(final HashMap<String, String> jsonData) {
        GeoAreaList geoAreaList = null;
        try {
            String tagMasterData = jsonData.get("tags");
            // Tags are parsed first because parseGeoAreaList uses the id-to-name map.
            HashMap<String, String> tagHash = GeoAreaUtil.parseIdNameMap(tagMasterData);

            String geoAreaListData = jsonData.get("data");
            List<GeoArea> geoAreas = GeoAreaUtil.parseGeoAreaList(geoAreaListData, tagHash);

            geoAreaList = new GeoAreaList();
            geoAreaList.insidePushId = insidePushId;
            // created is copied from the reply as the raw string, not parsed.
            geoAreaList.created = jsonData.get("created");
            geoAreaList.areas = geoAreas;

        } catch (Exception e) {
            new StringBuilder("[PPInsidePushListRequest][getInsidePushListData] : ")
                    .append(e.getMessage());
        }
        return geoAreaList;
    }
}
