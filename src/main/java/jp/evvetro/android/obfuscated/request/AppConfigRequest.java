/*
 * Downloads the app configuration file, checks its status code, then stores and applies it.
 * fetchConfig chooses the file name and builds the URL from it. It then makes sure an auth token
 * is available, fetching one through AppAuthRequest when nothing is cached, and loads it from
 * cache. It sends the request and turns the JSON reply into an AppConfig. Only status 2000 leads
 * to AppConfigPrefs.saveAppConfig and AppConfigApplier.apply; every other outcome, including any
 * exception, returns false.
 */
package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import jp.evvetro.android.obfuscated.config.AppConfigApplier;
import jp.evvetro.android.obfuscated.core.AppConfig;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.json.JsonMapConverter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;

import org.json.JSONObject;

/**
 * Request to download App Config.
 */
public final class AppConfigRequest extends SyncTask {
    /**
     * When true, the device ID is used as the directory of the file path.
     */
    private boolean useUuidPath = false;

    /**
     * Object path for the download. fetchConfig sets it before prepareUrl, and prepareUrl falls
     * back to the plain file name when it is still empty.
     */
    private String fileName;

    public AppConfigRequest(final Context context) {
        super(context);
    }

    @Override
    protected final void prepareUrl() {
        // Without an app key, the url is left as it was.
        if (appKey == null) {
            return;
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = "app_config.json.gz";
        }

        url = UrlBuilder.buildObjectUrl(appKey, null, fileName, uuid);
    }

    /**
     * Sets whether the device ID is used for the file path.
     *
     * @param use true: Use UUID for the file path
     */
    public final void setUseUuidPath(final boolean use) {
        useUuidPath = use;
    }

    @Override
    protected final void prepareBody() {
    }

    @Override
    protected final void loadCache() {
        loadFromCache(url, uuid);
    }

    /**
     * Downloads the JSON file and save.
     */
    public final boolean fetchConfig() {

        try {
            StringBuilder filePath = new StringBuilder();
            // Example: with useUuidPath on and device id abc, fileName becomes
            // abc/app_config.json.gz.
            if (useUuidPath) {
                filePath.append(IdentityManager.getInstance(appContext).getDeviceId())
                        .append("/").append("app_config.json.gz");
            } else {
                filePath.append("app_config.json.gz");
            }
            fileName = filePath.toString();

            // Must run before loadCache, which looks up the cache by url.
            prepareUrl();
            // When the S3-auth-disuse flag is set, no token is fetched or loaded, and the request
            // goes out with authToken as it already is.
            if (!AppMetaFlags.isS3AuthDisuse(appContext)) {
                if (!hasCache()) {
                    AppAuthRequest authRequest = new AppAuthRequest(appContext);
                    if (!authRequest.storeToken()) {
                        return false;
                    }
                }
                loadCache();
            }

            HashMap<String, String> headers = new HashMap<>();
            String response = null;

            response = requester.send(authToken, null, url, null);
            if (TextUtils.isEmpty(response)) {
                return false;
            }

            JSONObject jsonObject = new JSONObject(response);

            // In SDK develop mode the reply is also stored pretty-printed with a two-space indent.
            // A failure here is ignored and does not stop the save.
            if (AppMetaFlags.isSdkDevelop(appContext)) {
                String rawConfig = jsonObject.toString(2);
                try {
                    PrefsStore.putString(appContext, "pp_app_config", "pp_config_raw_data", rawConfig);
                } catch (Exception e) {
                    new StringBuilder("[PPAppConfigSharedPreferences][saveRawAppConfig]:").append(e.getMessage());
                }
            }

            HashMap<String, String> configMap = JsonMapConverter.toMap(jsonObject);
            AppConfig appConfig = new AppConfig(configMap);

            boolean isSuccess = false;

            int statusCode = appConfig.getStatusCode();
            if (2000 == statusCode) {
                isSuccess = true;
            }

            if (!isSuccess) {
                return false;
            }

            AppConfigPrefs.saveAppConfig(appContext, appConfig);
            AppConfigApplier.apply(appContext, appConfig);
            return true;
        } catch (Exception e) {
            String errorMsg = ExceptionFormatter.format(e);
            ErrorLogger.log(appContext, errorMsg);
            return false;
        }
    }
}
