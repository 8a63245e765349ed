/*
 * Parses an authentication response and stores the credentials it carries. parseResponse turns a
 * JSON string into a status code paired with a flat string map. saveCredentials takes such a map
 * and writes the four credential values to IdStorage and to the IdentityManager singleton.
 */
package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;

import org.json.JSONObject;

import jp.evvetro.android.obfuscated.json.JsonMapConverter;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.prefs.IdStorage;

/**
 * ｱﾌﾟﾘ認証プロセスで使用する解析用ファイルです.
 * レスポンスの解析やアプリ内ストレージを使用します.
 */
public final class AppAuthUtil {

    /**
     * 文字列レスポンスを{@link Pair}に変換します.
     * @param result 文字列のレスポンス
     * @return {@link Pair<Integer,HashMap<String, String>>}、解析に失敗した場合は {@code null}
     */
    public static Pair<Integer, HashMap<String, String>> parseResponse(String result) {
        // Stays null if anything below throws, such as malformed JSON, so callers get null rather
        // than an exception.
        Pair<Integer, HashMap<String, String>> response = null;
        try {
            HashMap<String, String> json = new HashMap<String, String>();
            // A null or empty result skips parsing and leaves an empty map, which yields the pair
            // (0, {}).
            if (!TextUtils.isEmpty(result)) {
                json = JsonMapConverter.toMap(new JSONObject(result));
            }
            int status = 0;
            // A missing or empty status_code leaves the status at 0.
            if (!TextUtils.isEmpty(json.get("status_code"))) {
                try {
                    // For example "200" becomes 200, while "abc" or "2.5" falls back to 0 through
                    // the catch.
                    status = Integer.parseInt(json.get("status_code"));
                } catch(NumberFormatException e) {
                    status = 0;
                }
            }
            response = new Pair<Integer, HashMap<String, String>>(status, json);
        } catch (Exception e) {
            new StringBuilder("[PPAppAuthUtil][checkResponse] error: ").append(e.getMessage());
        }
        return response;
    }

    /**
     * アプリ認証に成功した場合、認証情報を保存します.
     * @param context コンテキスト
     * @param responseResult 認証情報を含むレスポンス
     */
    public static void saveCredentials(Context context, HashMap<String, String> responseResult) {
        // All four keys must be present or nothing is saved. Only presence is checked, so a key
        // mapped to null is still accepted and stored as null.
        if (context != null && responseResult != null &&
                responseResult.containsKey("access_key_id") && responseResult.containsKey("secret_access_key") &&
                responseResult.containsKey("session_token") && responseResult.containsKey("expiration")) {
            String access = responseResult.get("access_key_id");
            String secret = responseResult.get("secret_access_key");
            String session = responseResult.get("session_token");
            String expire = responseResult.get("expiration");
            // Values are persisted before the in-memory singleton is updated, so both end up
            // holding the same four values.
            IdStorage.save(context, "access_key_id", access);
            IdStorage.save(context, "secret_access_key", secret);
            IdStorage.save(context, "session_token", session);
            IdStorage.save(context, "expiration", expire);
            IdentityManager identity = IdentityManager.getInstance(context);
            identity.accessKeyId = access;
            identity.secretAccessKey = secret;
            identity.sessionToken = session;
            identity.expiration = expire;
            new StringBuilder("[PPAppAuthRequest]正常終了:").append(access).append(", ").append(secret)
                    .append(",").append(session).append(", ").append(expire);
        }
    }
}
