package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;

import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;
import jp.evvetro.android.obfuscated.prefs.IdStorage;
import jp.evvetro.android.obfuscated.prefs.UserDataReader;
import jp.evvetro.android.obfuscated.util.AppAuthUtil;
import jp.evvetro.android.obfuscated.util.DeviceUtil;

import org.json.JSONObject;

/**
 * Request that hands the stored push token, with the user's settings that go with it (app value,
 * notification on/off, user data segments), to the API.
 */
public final class TokenSyncTask extends SyncTask {

    public TokenSyncTask(final Context context) {
        super(context);
    }

    @Override
    protected final void prepareUrl() {
        url = UrlBuilder.buildApiUrl("setpushtoken");
    }

    @Override
    protected final void prepareBody() {
        try {
            JSONObject json = new JSONObject();
            json.put("os", "android");
            json.put("app", DeviceUtil.getAppPackageName(appContext));
            json.put("app_key", appKey);
            json.put("uuid", IdentityManager.getInstance(appContext).getDeviceId());
            // A missing token is sent as JSON null, so that the server forgets the old one.
            json.put("token", IdStorage.getPushToken(appContext) == null ? JSONObject.NULL : IdStorage.getPushToken(appContext));
            json.put("app_value", ConnectivityUtil.getAppValue(appContext) == null ? JSONObject.NULL : ConnectivityUtil.getAppValue(appContext));
            json.put("notification", ConnectivityUtil.isActiveNotification(appContext));
            json.put("user_data", new JSONObject(UserDataReader.readAll(appContext)));
            bodies.add(json.toString());
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Sends the token; without an app key (the SDK never started) nothing is sent.
     *
     * @return true if the server stored it (status_code 2000)
     */
    public final boolean send() {
        if (appKey == null) {
            return false;
        }
        prepareUrl();
        prepareBody();
        Pair<Integer, HashMap<String, String>> response = AppAuthUtil.parseResponse(requester.send(null, bodies, url, null));
        return response != null && 2000 == response.first;
    }
}
