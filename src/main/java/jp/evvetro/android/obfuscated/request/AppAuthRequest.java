/*
 * Obtains temporary credentials from the gettoken API and saves them to preferences. storeToken
 * calls fetchToken. fetchToken first asks isTokenValid whether the stored key id, secret, session
 * token and expiration still leave at least a day. If they do, it returns a locally built status
 * JSON instead of sending anything. Otherwise prepareUrl and prepareBody fill the inherited url
 * and bodies, and the requester posts them. storeToken parses the reply with AppAuthUtil and saves
 * credentials only for status 2000 or 9999.
 */
package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;

import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.util.AppAuthUtil;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to acquire AWS token.
 */
public final class AppAuthRequest extends SyncTask {

    public AppAuthRequest(final Context context) {
        super(context);
    }

    @Override
    protected final void prepareUrl() {
        url = UrlBuilder.buildApiUrl("gettoken/");
    }

    @Override
    protected final void prepareBody() {
        // The body is one JSON object holding os, the app package name, the app key and the device
        // id. A failure while building it leaves bodies without the entry and is not reported.
        try {
            JSONObject json = new JSONObject();
            json.put("os", "android");
            json.put("app", DeviceUtil.getAppPackageName(appContext));
            json.put("app_key", appKey);
            json.put("uuid", IdentityManager.getInstance(appContext).getDeviceId());
            String bodyData = json.toString();
            bodies.add(bodyData);
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        } catch (Exception e) {
            e.getMessage();
            e.fillInStackTrace();
        }
    }

    @Override
    protected final void loadCache() {
    }

    /**
     * Returns the response without saving to prefs.
     *
     * @param useCachedToken If true and the stored credentials are still valid, no request is sent
     * @return Response
     */
    public final String fetchToken(final boolean useCachedToken) {
        // When useCachedToken is false, the validity check is skipped and a network request is
        // always sent.
        if (useCachedToken) {
            boolean isValid = isTokenValid();
            if (isValid) {
                // The caller gets {"status_code":2000}, which storeToken treats as success, so it
                // goes on to saveCredentials with whatever map AppAuthUtil.parseResponse returns
                // for this JSON.
                return buildStatusJson();
            }
        }
        prepareUrl();
        prepareBody();
        String response = null;
        try {
            // A failed send is swallowed, leaving response null for the caller to handle.
            response = requester.send(null, bodies, url, null);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return response;
    }

    /**
     * Send request and persist credentials to preferences.
     *
     * @return true if the response was accepted and the credentials were saved
     */
    public final boolean storeToken() {
        boolean isApplied = false;
        Pair<Integer, HashMap<String, String>> authPair = AppAuthUtil.parseResponse(fetchToken(true));
        if (authPair == null) {
            return isApplied;
        }
        int statusCode = authPair.first;
        if (2000 == statusCode || 9999 == statusCode) {
            AppAuthUtil.saveCredentials(appContext, authPair.second);
            isApplied = true;
        }
        return isApplied;
    }

    static boolean isTokenValid() {
        IdentityManager identityManager = IdentityManager.getInstance(appContext);

        // All three credential parts must be non-empty before the expiration is considered at all.
        if (TextUtils.isEmpty(identityManager.accessKeyId)
                || TextUtils.isEmpty(identityManager.secretAccessKey)
                || TextUtils.isEmpty(identityManager.sessionToken)) {
            return false;
        }
        long expireTime = 0;
        String expireStr = identityManager.expiration;
        try {
            // If the expiration string is missing or does not match the pattern, expireTime stays
            // 0, the difference below goes negative and the token counts as invalid.
            expireTime = DateFormatter.parseMillis(expireStr, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        long currentTime = 0;
        try {
            currentTime = DateFormatter.currentMillis("UTC");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        new StringBuilder("[PPAppAuthRequest] S3認証 有効期限:")
                .append(DateFormatter.format(expireTime, "yyyy/MM/dd HH:mm:ss"));
        new StringBuilder("[PPAppAuthRequest] 現在時刻 :")
                .append(DateFormatter.format(currentTime, "yyyy/MM/dd HH:mm:ss"));

        // Valid only while at least one day remains before expiration
        long estimateTime = expireTime - currentTime;
        // Example: an expiry 30 hours after now gives 108000000 ms, which is at least 86400000, so
        // the token is valid; 20 hours gives 72000000, so a new token is fetched.
        if (estimateTime < 86400000L) {
            return false;
        }
        return true;
    }

    private static String buildStatusJson() {
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put("status_code", 2000);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return statusJson.toString();
    }
}
