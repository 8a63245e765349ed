package jp.evvetro.android.obfuscated.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * JSON を文字列のマップや配列に変換します. Nested objects and arrays come back as their JSON text,
 * and a JSON null as null.
 */
public final class JsonMapConverter {

    public static HashMap<String, String> toMap(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.isNull(key) ? null : json.get(key).toString());
        }
        return map;
    }

    public static HashMap<String, String> toMapChecked(JSONObject json) throws JSONException {
        return toMap(json);
    }

    public static HashMap<String, String> toNoticeMap(JSONObject json) throws JSONException {
        return toMap(json);
    }

    public static String[] toArray(JSONArray array) throws JSONException {
        return toStringList(array).toArray(new String[0]);
    }

    public static List<String> toStringList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.isNull(i) ? null : array.get(i).toString());
        }
        return list;
    }
}
