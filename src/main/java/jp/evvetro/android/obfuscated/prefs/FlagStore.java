package jp.evvetro.android.obfuscated.prefs;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether a geo area list is stored and may be monitored, and the ids of the geofences placed, in
 * "pp_geo_data".
 */
public final class FlagStore {

    private static final String FILE = "pp_geo_data";

    public static void setFlag(Context context, boolean enabled) {
        PrefsStore.setBoolean(context, FILE, "geoarea_enabled", enabled);
    }

    public static boolean isEnabled(Context context) {
        return PrefsStore.getBoolean(context, FILE, "geoarea_enabled");
    }

    public static boolean isGeofenceEnabled(Context context) {
        return isEnabled(context);
    }

    public static List<String> loadGeofenceIds(Context context) {
        List<String> ids = new ArrayList<>();
        String json = PrefsStore.getString(context, FILE, "geofence_ids");
        if (json == null) {
            return ids;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        return ids;
    }

    public static void saveGeofenceIds(Context context, List<String> ids) {
        PrefsStore.putString(context, FILE, "geofence_ids", new JSONArray(ids).toString());
    }
}
