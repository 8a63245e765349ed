/*
 * Downloads the compressed Wi-Fi list for the app and mirrors it into the geo-area database.
 * refresh builds the object URL in configure. Unless the S3 auth flag is set, it ensures a token
 * and runs process to cache the URL. It then sends the request and reads the JSON reply into a
 * flat map. Status 2000 with a created time different from the stored one leads to storeWifiList,
 * which rebuilds the area rows with their tags and also clears sessions. A successful store
 * records the created date, and any other outcome returns false without changing it.
 */
package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import jp.evvetro.android.obfuscated.beacon.GeoAreaDbOps;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.json.JsonMapConverter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.model.GeoAreaRecord;
import jp.evvetro.android.obfuscated.model.WifiTag;
import jp.evvetro.android.obfuscated.prefs.LogsPrefs;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.DateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiListLoader extends SyncTask {

  public WifiListLoader(Context ctx) {
    super(ctx);
  }

  @Override
  protected void configure() {
    if (appKey == null) {
      return;
    }
    // Without an app key the url field is left as it was, and refresh still sends with it.
    url = UrlBuilder.buildObjectUrl(appKey, "wifi", "wifi_list.json.gz", cacheKey);
  }

  @Override
  protected void buildBody() {
    // No request body.
  }

  @Override
  protected void process() {
    // Needs configure to have run first, so the cache entry uses the current url.
    saveCache(url, cacheKey);
  }

  /**
   * Returns true when the list is unchanged or was stored. Returns false on a token failure, a
   * status other than 2000, a failed store or any caught exception.
   */
  public boolean refresh() {
    try {
      int statusCode = 0;
      configure();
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
        // A failed send is logged and leaves respond empty, so statusCode stays 0 and false is
        // returned.
        respond = client.send(headers, null, url, "wifi_list_last_modified");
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
          statusCode = Integer.parseInt(map.get("status_code"));
        } catch (NumberFormatException ignored) {

        }
      }
      if (2000 == statusCode) {
        long last = PrefsStore.getLong(context, "pp_logs_data", "wifi_list_created_date");
        long actual = DateFormatter.parseToMillis(map.get("created"), "yyyy-MM-dd HH:mm:ss");
        // An equal created time skips the store and falls through to return true.
        if (last != actual) {
          if (storeWifiList(map)) {
            // The date is saved only after a successful store, so a failed store is retried on the
            // next refresh.
            LogsPrefs.setLogSize(context, "wifi_list_created_date", DateFormatter.parseToMillis(map.get("created"), "yyyy-MM-dd HH:mm:ss"));
          } else {
            return false;
          }
        }
      } else {
        return false;
      }
    } catch (ParseException ignored) {
      return false;
    } catch (JSONException ignored) {
      return false;
    } catch (NullPointerException e) {
      ErrorLogger.log(context, ExceptionFormatter.format(e));
      return false;
    } catch (Exception e) {
      ErrorLogger.log(context, ExceptionFormatter.format(e));
      return false;
    }
    return true;
  }

  /**
   * Builds GeoAreaRecord rows from the data array and replaces the stored areas. Every exception
   * is swallowed and returns false. An empty data list counts as success once the old rows are
   * cleared.
   */
  private static boolean storeWifiList(HashMap<String, String> map) {
    boolean ret = false;
    try {
      String wifi_tag_id;
      ArrayList<GeoAreaRecord> list = new ArrayList<>();
      JSONArray wifiList = new JSONArray(map.get("data"));
      // Unlike data, tags may be absent, in which case all tag names come out null.
      JSONArray wifiTagList = new JSONArray();
      if (map.get("tags") != null) {
        wifiTagList = new JSONArray(map.get("tags"));
      }
      HashMap<String, String> wifiTagMap = new HashMap<>();
      for (int i = 0; i < wifiTagList.length(); i++) {
        JSONObject jsonTagData = wifiTagList.getJSONObject(i);
        wifi_tag_id = jsonTagData.getString("id");
        wifiTagMap.put(wifi_tag_id, jsonTagData.getString("name"));
      }
      for (int i = 0; i < wifiList.length(); ++i) {
        JSONObject jsonWifiData = wifiList.getJSONObject(i);
        ArrayList<WifiTag> wifi_tags = new ArrayList<>();
        // An area whose wifi_tags is missing or JSON null gets an empty tag list. Tag ids must be
        // JSON strings, or the cast throws and the whole store returns false.
        if (!jsonWifiData.isNull("wifi_tags")) {
          JSONArray pstrWifiTag = new JSONArray(jsonWifiData.getString("wifi_tags"));
          for (int k = 0; k < pstrWifiTag.length(); k++) {
            WifiTag wifi_tag = new WifiTag();
            wifi_tag.areaId = jsonWifiData.getString("id");
            wifi_tag.tagId = (String) pstrWifiTag.get(k);
            wifi_tag.tagName = wifiTagMap.get(pstrWifiTag.get(k));
            wifi_tags.add(wifi_tag);
          }
        }
        GeoAreaRecord geoarea_data = new GeoAreaRecord();
        // All fields, including latitude and longitude, are kept as the strings found in the JSON,
        // and any missing field throws and aborts the store.
        geoarea_data.id = jsonWifiData.getString("id");
        geoarea_data.wifiUuid = jsonWifiData.getString("wifi_uuid");
        geoarea_data.bssid = jsonWifiData.getString("bssid");
        geoarea_data.name = jsonWifiData.getString("name");
        geoarea_data.latitude = jsonWifiData.getString("latitude");
        geoarea_data.longitude = jsonWifiData.getString("longitude");
        geoarea_data.visibility = jsonWifiData.getString("visibility");
        geoarea_data.wifiTags = wifi_tags;
        list.add(geoarea_data);
      }
      boolean cleared = true;
      // Sessions are cleared only when areas exist, and only after the areas were cleared
      // successfully.
      if (GeoAreaDbOps.hasAreas(context)) {
        if (!GeoAreaDbOps.clearAreas(context) || !GeoAreaDbOps.clearSessions(context)) {
          cleared = false;
        }
      }
      // A failed clear still goes on to the preference update below, taking the failure branch.
      if (!cleared) {
        ret = false;
      } else if (list.size() > 0) {
        ret = GeoAreaDbOps.saveAreas(context, list);
      } else {
        ret = true;
      }
      // On success the last-modified value is copied into the db-save-date entry. On failure the
      // saved db-save date is written back under the last-modified entry.
      if (ret) {
        LogsPrefs.setLogInterval(context, "wifi_list_db_save_date",
                PrefsStore.getLong(context, "pp_logs_data", "wifi_list_last_modified"));
      } else {
        LogsPrefs.setLogInterval(context, "wifi_list_last_modified",
                PrefsStore.getLong(context, "pp_logs_data", "wifi_list_db_save_date"));
      }
    } catch (Exception ignored) {

    }
    return ret;
  }

}
