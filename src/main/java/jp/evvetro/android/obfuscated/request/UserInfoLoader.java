/*
 * Fetches the per-device user info and keeps it in preferences as a short-lived cache. buildBody
 * builds a JSON body from the OS, package name, app key and device id, and process adds a form
 * content-type header. load runs configure, buildBody and process in that order. It then returns
 * cached arrays when they are under five minutes old, or otherwise sends the body to the
 * getuserinfo API and parses the reply. parseUserInfo accepts only status 2000. It turns the home,
 * work and other tag arrays and the member_group_id array into string arrays and stores their raw
 * JSON with a timestamp, which loadCachedUserInfo reads back. loadCachedOrDispatch uses the same
 * cache but, on a miss, passes the body to FcmManager instead of sending it here.
 */
package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.PPTagInf;
import jp.evvetro.android.notification.NotificationData;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.json.JsonMapConverter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.util.DeviceUtil;
import jp.evvetro.android.tasks.FcmManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoLoader extends SyncTask {

  public UserInfoLoader(Context ctx) {
    super(ctx);
  }

  @Override
  protected void configure() {
    if (appKey == null) {
      return;
    }
    // Without an app key the url field is left as it was.
    url = UrlBuilder.buildApiUrl("getuserinfo");
  }

  @Override
  protected void buildBody() {
    // Any exception while building the JSON is swallowed, and nothing is added to bodies.
    try {
      JSONObject json = new JSONObject();
      json.put("os", "android");
      json.put("app", DeviceUtil.getAppPackageName(context));
      json.put("app_key", appKey);
      json.put("uuid", IdentityManager.getInstance(context).getDeviceId());
      String body = json.toString();
      bodies.add(body);
    } catch (Exception e) {
      e.getMessage();
      e.fillInStackTrace();
    }
  }

  @Override
  protected void process() {
    // Appends a new header on every call, so headers grows if process runs more than once on the
    // same instance.
    headers.add(new Pair<>("Content-Type", "application/x-www-form-urlencoded"));
  }

  /**
   * Returns the cached arrays when the last successful fetch is less than five minutes old.
   * Returns null when there is no timestamp, the cache is stale or anything fails to parse.
   */
  private static HashMap<String, String[]> loadCachedUserInfo() {
    try {
      String last = PrefsStore.getString(context, "pref_user_info_data", "last_user_info_get_time");
      if (TextUtils.isEmpty(last)) {
        return null;
      }
      long time = 0;
      try {
        time = Long.parseLong(last);
      } catch (NumberFormatException ignored) {

      }
      long delta = System.currentTimeMillis() - time;
      // The window is 300000 ms, so a fetch saved 120000 ms ago is reused, while one 300000 ms old
      // is not. A timestamp in the future gives a delta of zero or less and is refused. An
      // unparsable timestamp leaves time at 0, which makes delta far larger than the window.
      if (5 * 60 * 1000 <= delta || delta <= 0) {
        return null;
      }
      HashMap<String, String[]> map = new HashMap<>();
      // Keys that are missing or JSON null are left out of the map, so when nothing was cached the
      // result can be an empty but non-null map.
      if (PrefsStore.getString(context, "pref_user_info_data", "poi_geoareatag_id") != null) {
        JSONObject obj = new JSONObject(PrefsStore.getString(context, "pref_user_info_data", "poi_geoareatag_id"));
        if (!obj.isNull("home")) {
          map.put("home", JsonMapConverter.toArray(obj.getJSONArray("home")));
        }
        if (!obj.isNull("work")) {
          map.put("work", JsonMapConverter.toArray(obj.getJSONArray("work")));
        }
        if (!obj.isNull("other")) {
          map.put("other", JsonMapConverter.toArray(obj.getJSONArray("other")));
        }
      }
      if (PrefsStore.getString(context, "pref_user_info_data", "member_group_id") != null) {
        JSONArray array = new JSONArray(PrefsStore.getString(context, "pref_user_info_data", "member_group_id"));
        map.put("member_group_id", JsonMapConverter.toArray(array));
      }
      return map;
    } catch (Exception ignored) {
      // Fallback to null
    }
    return null;
  }

  /**
   * Parses a getuserinfo reply. An empty reply gives code 0, and it returns null.
   */
  public static HashMap<String, String[]> parseUserInfo(String json) {
    HashMap<String, String> map = new HashMap<>();
    HashMap<String, String[]> ret = null;
    try {
      if (!TextUtils.isEmpty(json)) {
        JSONObject obj = new JSONObject(json);
        map = JsonMapConverter.toMapChecked(obj);
      }
      String statusCode = map.get("status_code");
      int code = 0;
      if (!TextUtils.isEmpty(statusCode)) {
        try {
          code = Integer.parseInt(map.get("status_code"));
        } catch (NumberFormatException ignored) {

        }
      }
      if (2000 != code) {
        return null;
      }
      ret = new HashMap<>();
      try {
        // Each of home, work and other is added only when present and not JSON null.
        if (map.get("poi_geoareatag_id") != null) {
          JSONObject o = new JSONObject(map.get("poi_geoareatag_id"));
          if (!o.isNull("home")) {
            ret.put("home", JsonMapConverter.toArray(o.getJSONArray("home")));
          }
          if (!o.isNull("work")) {
            ret.put("work", JsonMapConverter.toArray(o.getJSONArray("work")));
          }
          if (!o.isNull("other")) {
            ret.put("other", JsonMapConverter.toArray(o.getJSONArray("other")));
          }
        }
        if (map.get("member_group_id") != null) {
          JSONArray array = new JSONArray(map.get("member_group_id"));
          ret.put("member_group_id", JsonMapConverter.toArray(array));
        }
        // These writes follow all parsing, so a JSONException above keeps the partial ret and
        // leaves the previous cache and timestamp in place.
        PrefsStore.setString(context, "pref_user_info_data", "poi_geoareatag_id", map.get("poi_geoareatag_id"));
        PrefsStore.setString(context, "pref_user_info_data", "member_group_id", map.get("member_group_id"));
        PrefsStore.setString(context, "pref_user_info_data", "last_user_info_get_time", Long.toString(System.currentTimeMillis()));
      } catch (JSONException ignored) {
        // Keep partial ret
      }
      return ret;
    } catch (JSONException e) {
      return null;
    } catch (Exception e) {
      ErrorLogger.log(context, ExceptionFormatter.format(e));
    }
    return ret;
  }

  /**
   * Returns the cached arrays when fresh. Otherwise it returns null whether or not the body could
   * be handed on.
   */
  public HashMap<String, String[]> loadCachedOrDispatch(List<NotificationData> notifications, PPTagInf ppTagInf) {
    HashMap<String, String[]> ret = null;
    // The body is built before the cache check, though it is used only on a miss. If buildBody
    // failed and bodies is empty, nothing is sent.
    buildBody();
    try {
      ret = loadCachedUserInfo();
      if (ret != null) {
        return ret;
      }
      if (bodies.size() > 0) {
        String body = bodies.get(0);
        try {
          JSONObject json = new JSONObject(body);
          // Hands the request body to FcmManager.sendUserInfo with the notifications and tag info.
          // Any exception from parsing or sending is ignored.
          FcmManager.getInstance(context).sendUserInfo(json, notifications, ppTagInf);
        } catch (Exception ignored) {
          // Intentionally empty
        }
        return null;
      }
      return null;
    } catch (Exception e) {
      ErrorLogger.log(context, ExceptionFormatter.format(e));
    }
    return null;
  }

  public HashMap<String, String[]> load() {
    configure();
    buildBody();
    process();
    HashMap<String, String[]> ret = null;
    try {
      ret = loadCachedUserInfo();
      if (ret != null) {
        return ret;
      }
      // Sends the built bodies with null as the header argument. parseUserInfo both decodes the
      // reply and refreshes the cache on success.
      String respond = client.send(null, bodies, url, null);
      ret = parseUserInfo(respond);
    } catch (Exception e) {
      ErrorLogger.log(context, ExceptionFormatter.format(e));
      ret = null;
    }
    return ret;
  }

}
