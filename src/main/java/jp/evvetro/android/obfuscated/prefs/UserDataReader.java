package jp.evvetro.android.obfuscated.prefs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the user segments the app set ("pp_user_segments").
 */
public final class UserDataReader {

    public static HashMap<String, String> readAll(Context context) {
        HashMap<String, String> data = new HashMap<>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences("pp_user_segments", Context.MODE_PRIVATE).getAll().entrySet()) {
            data.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return data;
    }
}
