/*
 * Downloads the compressed beacon list for the app and mirrors it into the local beacon database.
 * refresh runs configure to build the object URL. Unless the S3 auth flag is set, it then makes
 * sure a token exists and runs process to cache the URL with cacheKey. It then sends the request
 * and reads the JSON into a flat string map. Only status 2000 with a created timestamp different
 * from the stored one leads to storeBeaconList, which rebuilds the beacon and tag rows. After a
 * successful store, the created date is saved.
 */
package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import jp.evvetro.android.obfuscated.beacon.BeaconDataAccess;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.json.JsonMapConverter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.model.BeaconData;
import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.prefs.LogsPrefs;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.CoordinateParser;
import jp.evvetro.android.obfuscated.util.DateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BeaconListLoader extends SyncTask {

  public BeaconListLoader(Context ctx) {
    super(ctx);
  }

  @Override
  protected void configure() {
    // Without an app key the url field is left as it was, and refresh still goes on to send with
    // it.
    if (appKey == null) {
      return;
    }
    url = UrlBuilder.buildObjectUrl(appKey, "beacon", "beacon_list.json.gz", cacheKey);
  }

  @Override
  protected void buildBody() {
    // No request body.
  }

  @Override
  protected void process() {
    // Relies on configure having run first, so the cache entry is keyed by the freshly built url.
    saveCache(url, cacheKey);
  }

  /**
   * Returns true when the stored list is already current or has just been replaced. Returns false
   * on a token failure, a status other than 2000, a failed store or any caught exception.
   */
  public boolean refresh() {
    try {
      int statusCode = 0;
      configure();
      // When the flag is not set, a token is requested only if the current one is not valid, and
      // process runs before the download.
      if (!AppMetaFlags.isS3AuthDisuse(context)) {
        if (!hasValidToken()) {
          AppAuthRequest request = new AppAuthRequest(context);
          if (!request.storeToken()) {
            return false;
          }
        }
        process();
      }
      String respond = "";
      HashMap<String, String> map = new HashMap<>();
      try {
        // A failed send is only logged and leaves respond empty, so the map stays empty,
        // statusCode stays 0 and the method returns false.
        respond = client.send(headers, null, url, "beacon_list_last_modified");
      } catch (Exception e) {
        ErrorLogger.log(context, ExceptionFormatter.format(e));
      }
      if (!TextUtils.isEmpty(respond)) {
        JSONObject json = new JSONObject(respond);
        map = JsonMapConverter.toMap(json);
      }
      String statusCodeStr = map.get("status_code");
      if (!TextUtils.isEmpty(statusCodeStr)) {
        try {
          // A status_code that is not an integer leaves statusCode at 0, which takes the false
          // branch below.
          statusCode = Integer.parseInt(map.get("status_code"));
        } catch (NumberFormatException ignored) {

        }
      }
      if (2000 == statusCode) {
        // If the response's created time parses to the same millis as the stored value, the
        // database is left untouched and true is returned.
        long last = PrefsStore.getLong(context, "pp_logs_data", "beacon_list_created_date");
        long actual = DateFormatter.parseToMillis(map.get("created"), "yyyy-MM-dd HH:mm:ss");
        if (last == actual) {
          return true;
        }
        if (storeBeaconList(map)) {
          // The created date is written only after a successful store, so after a failed store the
          // stored value still differs and the next refresh tries the replace again.
          LogsPrefs.setLogSize(context, "beacon_list_created_date", DateFormatter.parseToMillis(map.get("created"), "yyyy-MM-dd HH:mm:ss"));
        } else {
          return false;
        }
      } else {
        return false;
      }
    } catch (ParseException e) {
      e.getMessage();
      return false;
    } catch (JSONException e) {
      new StringBuilder("JSONException").append(e.getMessage());
      return false;
    } catch (NullPointerException e) {
      new StringBuilder("NullPointerException").append(e.getMessage());
      ErrorLogger.log(context, ExceptionFormatter.format(e));
      return false;
    } catch (Exception e) {
      ErrorLogger.log(context, ExceptionFormatter.format(e));
      return false;
    }
    return true;
  }

  /**
   * Converts the data and tags strings from the response map into BeaconData rows and replaces
   * what is stored. Returns true when the rows are saved or when there are none. Returns false on
   * any parse, delete or save failure.
   */
  private static boolean storeBeaconList(HashMap<String, String> map) {
    boolean ret = false;
    try {
      String beacon_tag_id;
      ArrayList<BeaconData> list = new ArrayList<>();
      // A missing or malformed data or tags value throws JSONException here, before anything is
      // deleted, and the method returns false.
      JSONArray beaconList = new JSONArray(map.get("data"));
      JSONArray beaconTagList = new JSONArray(map.get("tags"));
      HashMap<String, String> beaconTagMap = new HashMap<>();
      // Builds an id-to-name lookup so each beacon's tag ids can be given names. If an id repeats,
      // the later name wins.
      for (int i = 0; i < beaconTagList.length(); i++) {
        JSONObject jsonTagData = beaconTagList.getJSONObject(i);
        beacon_tag_id = jsonTagData.getString("id");
        beaconTagMap.put(beacon_tag_id, jsonTagData.getString("name"));
      }
      for (int i = 0; i < beaconList.length(); ++i) {
        JSONObject jsonBeaconData = beaconList.getJSONObject(i);
        JSONArray pstrBeaconTag = new JSONArray(jsonBeaconData.getString("beacon_tags"));
        String name = jsonBeaconData.getString("name");
        String uuid = jsonBeaconData.getString("beacon_uuid");
        int major;
        int minor;
        try {
          // A beacon whose major or minor is not an integer is dropped, while the rest of the list
          // is still stored.
          major = Integer.parseInt(jsonBeaconData.getString("beacon_major"));
          minor = Integer.parseInt(jsonBeaconData.getString("beacon_minor"));
        } catch (NumberFormatException e) {
          // Skip beacons with a malformed major or minor
          continue;
        }
        String property = jsonBeaconData.getString("property");
        // Uses the parsed ints, so uuid "U" with major "007" and minor "12" gives the key
        // "U_7_12".
        String beaconKey = uuid + "_" + major + "_" + minor;
        ArrayList<BeaconTag> beacon_tags = new ArrayList<>();
        for (int k = 0; k < pstrBeaconTag.length(); k++) {
          BeaconTag beacon_tag = new BeaconTag();
          beacon_tag.beaconDataId = beaconKey;
          // Each tag id must be a JSON string, because any other type throws ClassCastException,
          // which is logged and returns false. An id missing from the tags list gets a null name.
          beacon_tag.beaconTagId = (String) pstrBeaconTag.get(k);
          beacon_tag.beaconTagName = beaconTagMap.get(pstrBeaconTag.get(k));
          beacon_tag.beaconKind = "i";
          beacon_tags.add(beacon_tag);
        }
        BeaconData beacon_data = new BeaconData();
        beacon_data.beaconUuid = uuid;
        beacon_data.major = major;
        beacon_data.minor = minor;
        beacon_data.beaconName = name;
        beacon_data.latitude = CoordinateParser.parse(jsonBeaconData.getString("latitude"));
        beacon_data.longitude = CoordinateParser.parse(jsonBeaconData.getString("longitude"));
        beacon_data.beaconProperty = property;
        beacon_data.tags = beacon_tags;
        list.add(beacon_data);
      }
      // Existing beacons and tags of kind "i" are deleted only when some data exists. A failed
      // delete returns false before anything new is saved.
      if (BeaconDataAccess.hasBeaconData(context)) {
        if (!BeaconDataAccess.deleteAllBeaconData(context)) {
          return false;
        }
        if (!BeaconDataAccess.deleteBeaconTag(context, "i")) {
          return false;
        }
      }
      // An empty list counts as success, which leaves the table empty after the deletes above.
      if (list.size() > 0) {
        ret = BeaconDataAccess.saveBeaconData(context, list);
      } else {
        ret = true;
      }
      // On success the last-modified value is copied into the db-save-date entry. On failure the
      // stored db-save date is written back under the last-modified entry.
      if (ret) {
        LogsPrefs.setLogInterval(context, "beacon_list_db_save_date",
                PrefsStore.getLong(context, "pp_logs_data", "beacon_list_last_modified"));
      } else {
        LogsPrefs.setLogInterval(context, "beacon_list_last_modified",
                PrefsStore.getLong(context, "pp_logs_data", "beacon_list_db_save_date"));
      }
    } catch (JSONException ignored) {

    } catch (Exception e) {
      ErrorLogger.log(context, ExceptionFormatter.format(e));
    }
    return ret;
  }

}
