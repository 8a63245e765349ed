/*
 * Downloads the gzipped beacon list for the app and rebuilds the locally stored beacons and their
 * tags when the list's created timestamp differs from the one last saved. load builds the URL,
 * refreshes the auth token when required and triggers the gzip download. It then reads the
 * response through httpClient, records server and client times, and compares created times before
 * calling parseBeaconList. parseBeaconList turns the data and tags arrays into PpBeaconData
 * records with BeaconTag lists, clears existing beacon data and kind p tags, saves the new
 * records, and then brings the last-modified and save-date preferences into line with each other.
 */
package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.evvetro.android.obfuscated.json.JsonMapConverter;
import jp.evvetro.android.obfuscated.model.PpBeaconData;
import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.beacon.BeaconDataAccess;
import jp.evvetro.android.obfuscated.beacon.BeaconDataStore;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.prefs.LogsPrefs;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.CoordinateParser;
import jp.evvetro.android.obfuscated.util.DateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for beacon list
 */
public final class BeaconListRequest extends SyncTask {

    public BeaconListRequest(final Context context) {
        super(context);
    }

    /**
     * All parsing finishes before the delete step, so any exception while reading data, tags or a
     * required field of any entry returns false with the stored beacons untouched; true means the
     * old data was cleared and the new list saved, or the list was empty.
     */
    private static boolean parseBeaconList(final HashMap<String, String> dataMaps) {
        boolean result = false;
        try {

            // data array
            final ArrayList<PpBeaconData> beaconData = new ArrayList<>();
            final JSONArray dataJsonArray = new JSONArray(dataMaps
                    .get("data"));

            // tags array
            final JSONArray tagsJsonArray = new JSONArray(dataMaps
                    .get("tags"));

            // map of tag id to tag name
            final HashMap<String, String> tagsMap = new HashMap<>();
            String tagKey;
            String tagValue;

            // --- Generate Map to get name of tag
            // add tag code as a key, tag name as a value
            for (int tagCnt = 0; tagCnt < tagsJsonArray.length(); tagCnt++) {

                final JSONObject tagObject = tagsJsonArray
                        .getJSONObject(tagCnt);
                tagKey = tagObject.getString("id");
                tagValue = tagObject.getString("name");
                // A duplicate tag id keeps the last name seen.
                tagsMap.put(tagKey, tagValue);
            }

            // --- Generate list of Beacon information instances for DB
            for (int dataCnt = 0; dataCnt < dataJsonArray.length(); dataCnt++) {

                final JSONObject dataObject = dataJsonArray
                        .getJSONObject(dataCnt);
                final String product_no = dataObject
                        .getString("product_no");

                final String tagsString = dataObject.getString("beacon_tags");

                // beacon_tags is fetched as text and parsed as a JSON array of tag ids; getString
                // also returns an embedded array as that text.
                final JSONArray dataTagArray = new JSONArray(tagsString);

                final ArrayList<BeaconTag> beaconTagList = new ArrayList<>();
                for (int i = 0; i < dataTagArray.length(); i++) {
                    // A tag id missing from the tags array gets a null name, and a non-string id
                    // makes the cast below throw, failing the whole parse.
                    BeaconTag bldto = new BeaconTag();
                    // product_no
                    bldto.beaconDataId = product_no;
                    // tag code
                    bldto.beaconTagId = (String) dataTagArray.get(i);
                    // tag name
                    bldto.beaconTagName = tagsMap.get(dataTagArray.get(i));

                    // Tags written here are kind p, the same kind deleteBeaconTag removes below,
                    // so a reload replaces only these tags.
                    bldto.beaconKind = "p";

                    beaconTagList.add(bldto);
                }

                // Set up "product_no" for inserting Beacon lists
                final PpBeaconData beacondto = new PpBeaconData();

                // Set up "product_no"
                beacondto.productNo = product_no;

                // Set up "name"
                beacondto.name = dataObject
                        .getString("name");

                // Set up "latitude"
                beacondto.latitude = CoordinateParser.parseCoordinate(dataObject
                        .getString("latitude"));

                // Set up "longitude"
                beacondto.longitude = CoordinateParser.parseCoordinate(dataObject
                        .getString("longitude"));

                // Set up "property"
                beacondto.property = dataObject
                        .getString("property");

                // Set up "beaconkey"
                beacondto.beaconKey = dataObject
                        .getString("beaconkey");

                // Set up "hashkey"
                beacondto.hashKey = dataObject
                        .getString("hashkey");

                // Set up "beacon_date"
                beacondto.beaconDate = dataObject
                        .isNull("beacon_date") ? null
                        : dataObject.getString("beacon_date");

                // Set up "server_date"
                beacondto.serverDate = dataObject
                        .isNull("server_date") ? null
                        : dataObject.getString("server_date");

                // set up beacontag list
                beacondto.tags = beaconTagList;

                // beacon_date and server_date may be null, but every other field read above is
                // required, and a missing one aborts the whole list.
                beaconData.add(beacondto);
            }

            // delete old beacon data and tags
            if (BeaconDataStore.hasBeaconData(appContext)) {
                // delete old data
                if (!BeaconDataStore.clearBeaconData(appContext)) {
                    // A failed clear stops before any new data is saved, leaving result false.
                    return false;
                }
                // delete old data
                if (!BeaconDataAccess.deleteBeaconTag(appContext,
                        "p")) {
                    return false;
                }
			}

            // An empty data array still counts as success after the old data has been cleared, so
            // the store ends up empty.
            if (beaconData.size() > 0) {
                // add new tag data
                result = BeaconDataStore.saveBeaconData(appContext, beaconData);
            } else {
                result = true;
            }

            // On success the last-modified value is copied into the save-date key; on failure the
            // previous save date is copied back into last-modified, so the two keys match in both
            // cases.
            if (result) {
                long ppbLastModified = PrefsStore
                        .getLong(appContext,
                                "pp_logs_data",
                                "ppbeacon_list_last_modified");
                LogsPrefs
                        .setLogInterval(
                                appContext,
                                "ppbeacon_list_db_save_date",
                                ppbLastModified);
            } else {
                long ppbDbSaveDate = PrefsStore
                        .getLong(appContext,
                                "pp_logs_data",
                                "ppbeacon_list_db_save_date");
                LogsPrefs
                        .setLogInterval(
                                appContext,
                                "ppbeacon_list_last_modified",
                                ppbDbSaveDate);
            }
    	} catch (Exception ignored) {
		}

        // Exceptions are swallowed and result keeps its last value, false unless saving had
        // already succeeded.
        return result;
	}

    /**
     * build URL
     */
	@Override
	protected final void buildUrl() {
		// Without appKey url is left unset; the object name is fixed and uuid is passed along.
		if (appKey == null) {
			return;
		}

        // beacon list URL
        url = UrlBuilder.buildObjectUrl(appKey, "beacon",
                "ppbeacon_list.json.gz", uuid);
	}

	/**
	 * prepare data before fetching data
	 */
	@Override
	protected final void prepareData() {

	}

    /**
     * fetch data
     */
	@Override
	protected final void fetchData() {
		// Called by load only when S3 auth is in use, after the token check.
		downloadGzip(url, uuid);
	}

    /**
     * exec request for beacon data
     * 
     * @return true if the beacon list is up to date or was saved
     */
	public final boolean load() {
		try {
			// Built before the auth branch because fetchData downloads from url.
			buildUrl();

			// When isS3AuthDisuse is true both the token check and the download are skipped and
			// only the httpClient request below runs.
			if (!AppMetaFlags.isS3AuthDisuse(appContext)) {
				final boolean isVaildCache = isCacheValid();

				if (!isVaildCache) {
					final boolean authResult = new AppAuthRequest(appContext)
							.storeToken();

					if (!authResult) {

						return false;
					}
				}

                // Runs even when the cached token was already valid.
                fetchData();

			}

			HashMap<String, String> msgMap = new HashMap<String, String>();
			String msg = "";

			// A failed request is logged and leaves msg empty, so statusCode stays 0 and load ends
			// with false.
			try {
				// ---------------------------------
				// access Server to get beacon data.
				msg = httpClient.request(params, null, url,
						"ppbeacon_list_last_modified");
			} catch (Exception e) {
				ErrorLogger.log(appContext, ExceptionFormatter.format(e));
			}

			// Read even after a failed request; the value is stored below only on status 2000.
			final long serverTime = httpClient.getServerTime();

			// debug message, built but not output
			new StringBuilder("[PPBeaconListRequest] サーバ処理終了【PPビーコン】response:")
					.append(msg).append(" servertime:").append(serverTime).append(" serverdate:")
					.append(DateFormatter.format(new Date(serverTime), "yyyy/MM/dd HH:mm:ss"))
					.append(" clienttime:").append(new Date().getTime()).append(" clientdate:")
					.append(DateFormatter.formatNow("yyyy/MM/dd HH:mm:ss"));

			if (!TextUtils.isEmpty(msg)) {
				msgMap = JsonMapConverter.toMap(new JSONObject(msg));
			}

			int statusCode = 0;
			if (!TextUtils.isEmpty(msgMap
					.get("status_code"))) {
				try {
					statusCode = Integer.parseInt(msgMap
							.get("status_code"));
				} catch (NumberFormatException ignored) {
                }
			}

			// Only status 2000 goes on; any other code, including the default 0, returns false.
			if (2000 == statusCode) {

				// Server and client times are stored on every 2000 reply, whether or not the list
				// is rebuilt.
				LogsPrefs
						.setLogSize(
								appContext,
								"ppbeacon_list_server_date",
								serverTime);

				LogsPrefs
						.setLogSize(
								appContext,
								"ppbeacon_list_client_date",
								new Date().getTime());

                // get stored created date of beacon list
                long lastModifiedDb = PrefsStore
                        .getLong(appContext,
                                "pp_logs_data",
                                "ppbeacon_list_created_date");

                // get created date from JSON
                long createdTimeJson = DateFormatter
                        .parseToMillis(msgMap.get("created"),
                                "yyyy-MM-dd HH:mm:ss");

				// Equal created times mean the stored list is current, so true is returned without
				// parsing; any difference, including an unparsable created value, triggers a
				// rebuild.
				if (lastModifiedDb == createdTimeJson) {
					return true;
				} else {
					// The created date is stored only after a successful parse, so a failed
					// rebuild keeps the old date and is attempted again on the next load.
					if (parseBeaconList(msgMap)) {

						// store created date of beacon list
                        LogsPrefs
                                .setLogSize(
                                        appContext,
                                        "ppbeacon_list_created_date",
                                        DateFormatter.parseToMillis(msgMap
                                                        .get("created"),
                                                "yyyy-MM-dd HH:mm:ss"));

                        return true;
					}
				}
			}

		} catch (ParseException | JSONException ignored) {
        } catch (Exception e) {
            // ParseException and JSONException are dropped silently while other exceptions are
            // logged; both paths return false.
            ErrorLogger.log(appContext, ExceptionFormatter.format(e));
		}

		return false;
	}
}
