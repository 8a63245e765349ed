/*
 * Downloads the Geofence/Beacon area list and replaces the local copy when the server's list has a
 * different created date. fetchGeoAreas builds the URL, secures an auth token as the other
 * requests do, sends the request and reads status_code and created from the JSON reply. A status
 * of 2000 with a created timestamp different from the stored one leads to saveGeoAreaList. That
 * method parses tags and areas, clears the three existing tables, saves the new areas and sets the
 * active flag. It also keeps two preference dates, last-modified and DB save date, in step. The
 * created date is recorded only after a successful save.
 */
package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.obfuscated.beacon.GeoAreaSource;
import jp.evvetro.android.obfuscated.database.GeoAreaDao;
import jp.evvetro.android.obfuscated.database.GeoAreaLocationTable;
import jp.evvetro.android.obfuscated.database.GeoAreaTagTable;
import jp.evvetro.android.obfuscated.model.GeoArea;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.json.JsonMapConverter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.prefs.FlagStore;
import jp.evvetro.android.obfuscated.prefs.LogsPrefs;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.provider.ProviderFactory;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.GeoAreaUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to get Geofence/Beacon location list.
 */
public final class GeoAreaListRequest extends SyncTask {

    public GeoAreaListRequest(final Context context) {
        super(context);
    }

    @Override
    protected final void prepareUrl() {
        if (appKey == null) {
            return;
        }
        // The list lives under the geoarea directory as geoarea_list.json.gz, keyed by app key and
        // device id.
        url = UrlBuilder.buildObjectUrl(appKey, "geoarea",
                "geoarea_list.json.gz", uuid);
    }

    @Override
    protected final void prepareBody() {
    }

    @Override
    protected final void loadCache() {
        loadFromCache(url, uuid);
    }

    /**
     * Parses geo-area info JSON, and insert Geofence/Beacon.
     *
     * @param jsonData JSON data with Geofence/Beacon list.
     */
    private static boolean saveGeoAreaList(final HashMap<String, String> jsonData) {
        // Starts true so that an empty area list, which skips the save, still counts as success.
        boolean resultState = true;
        List<GeoArea> geoAreas;

        try {
            // 1. Get GeoArea Data
            String tagMasterData = jsonData.get("tags");
            HashMap<String, String> tagHash = GeoAreaUtil.parseIdNameMap(tagMasterData);

            // 2. Format GeoArea Data for DB saving.
            String geoAreaListData = jsonData.get("data");
            // Tag names are resolved through tagHash while parsing, so the tags must be parsed
            // first.
            geoAreas = GeoAreaUtil.parseGeoAreaList(geoAreaListData, tagHash);

            // 3. Delete existing Geofence/Beacon Data
            if (GeoAreaSource.hasSavedData(appContext)) {
                Context context = appContext;
                boolean isCleared = false;
                // isCleared becomes true only when the context and all three providers exist and
                // every delete reports success. Otherwise nothing new is saved, and the method
                // returns false before the flag and dates are touched.
                if (context != null) {
                    GeoAreaDao geoAreaProvider = ProviderFactory.getGeoAreaDao(context);
                    if (geoAreaProvider != null) {
                        boolean geoAreaCleared = geoAreaProvider.clearAll(context);
                        GeoAreaLocationTable geofenceProvider = ProviderFactory.getGeoAreaLocationTable(context);
                        if (geofenceProvider != null) {
                            boolean geofenceCleared = geofenceProvider.deleteAll(context);
                            GeoAreaTagTable beaconProvider = ProviderFactory.getGeoAreaTagTable(context);
                            if (beaconProvider != null) {
                                boolean beaconCleared = beaconProvider.deleteAllTags(context);
                                isCleared = geoAreaCleared && geofenceCleared && beaconCleared;
                            }
                        }
                    }
                }
                if (!isCleared) {
                    return false;
                }
            }

            // 4. Register new Geofences
            if (geoAreas.size() > 0) {
                resultState = GeoAreaSource.save(appContext, geoAreas);
            }
        } catch (JSONException e) {
            return false;
        } catch (ParseException e) {
            return false;
        } catch (Exception e) {
            e.getLocalizedMessage();
            return false;
        }

        try {
            // 5. If no GeoArea found, deactivate.
            if (geoAreas.size() <= 0) {
                FlagStore.setFlag(appContext, false);
            } else {
                FlagStore.setFlag(appContext, resultState);
            }

            // 6. Sync the DB save date and the last modified date.
            if (resultState) {

                long geoListLastModified =
                        PrefsStore.getLong(appContext, "pp_logs_data", "geoarea_list_last_modified");
                LogsPrefs.setLogInterval(appContext, "geoarea_list_db_save_date", geoListLastModified);
            } else {
                // 取得失敗したので、更新日を合わせるために差し戻す。
                long savedLastModified =
                        PrefsStore.getLong(appContext, "pp_logs_data", "geoarea_list_db_save_date");
                LogsPrefs.setLogInterval(appContext, "geoarea_list_last_modified", savedLastModified);
            }

        } catch (ParseException e) {
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        return resultState;
    }

    /**
     * Main sequence to download Geofence/Beacon list from AWS.
     *
     * @return true if this request is a success.
     */
    public final boolean fetchGeoAreas() {
        boolean result = false;
        try {
            prepareUrl();
            if (!AppMetaFlags.isS3AuthDisuse(appContext)) {
                if (!hasCache()) {
                    AppAuthRequest authRequest = new AppAuthRequest(appContext);
                    if (!authRequest.storeToken()) {
                        return result;
                    }
                }
                loadCache();
            }

            String response = null;

            // The fourth argument is the preference key geoarea_list_last_modified, the same key
            // that step 6 of saveGeoAreaList reads and resets.
            response = requester.send(authToken, null, url, "geoarea_list_last_modified");
            HashMap<String, String> jsonMap = new HashMap<>();
            // An empty reply leaves the map empty, so status_code is missing, statusCode stays 0
            // and the method returns false.
            if (!TextUtils.isEmpty(response)) {
                jsonMap = JsonMapConverter.toMap(new JSONObject(response));
            }
            int statusCode = 0;
            String statusCodeSrc = jsonMap.get("status_code");
            if (!TextUtils.isEmpty(statusCodeSrc)) {
                try {
                    // A non-numeric status_code is ignored and treated as 0.
                    statusCode = Integer.parseInt(jsonMap.get("status_code"));
                } catch (NumberFormatException e) {
                }
            }
            if (2000 == statusCode) {
                long localDate = PrefsStore.getLong(appContext, "pp_logs_data", "geoarea_list_created_date");
                long receivedDate = DateFormatter.parseTimestamp(jsonMap.get("created"), "yyyy-MM-dd HH:mm:ss");
                // Equal timestamps mean the stored list is current, so the method reports success
                // without touching the DB.
                if (localDate == receivedDate) {
                    return true;
                }

                boolean isSaved = saveGeoAreaList(jsonMap);
                if (isSaved) {
                    // The created date is written only after a successful save, so the next call
                    // with the same list tries the save again.
                    LogsPrefs.setLogSize(appContext,
                            "geoarea_list_created_date",
                            DateFormatter.parseTimestamp(jsonMap.get("created"), "yyyy-MM-dd HH:mm:ss"));
                    result = true;
                }
            } else {
                new StringBuilder("[PPGeoAreaListRequest] statusCode:")
                        .append(jsonMap.get("status_code"));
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
        return result;
    }
}
