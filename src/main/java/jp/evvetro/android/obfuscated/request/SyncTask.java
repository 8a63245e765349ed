package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.network.NetworkManager;
import jp.evvetro.android.obfuscated.network.UrlBuilder;

/**
 * Base of the SDK's requests: the app key, the device ID, the URL, the bodies and the signed
 * headers of one request, sent one at a time through NetworkManager.
 * <p>
 * The requests were written against three naming schemes; each name below lists its others.
 */
public abstract class SyncTask {

    /**
     * Application context, static because the requests' static parsers use it; {@code context} is
     * its other name.
     */
    protected static Context appContext;
    protected static Context context;

    /** Request URL. */
    public String url;
    protected String appKey;
    /** Device ID; {@code cacheKey} is its other name. */
    protected String uuid;
    protected String cacheKey;
    protected ArrayList<String> bodies = new ArrayList<>();
    /** Request headers (the signed S3 headers); {@code authToken} and {@code params} are its other names. */
    protected ArrayList<Pair<String, String>> headers = new ArrayList<>();
    protected ArrayList<Pair<String, String>> authToken = headers;
    protected ArrayList<Pair<String, String>> params = headers;
    /** Requester; {@code client} and {@code httpClient} are its other names. */
    protected NetworkManager requester;
    protected NetworkManager client;
    protected NetworkManager httpClient;

    private String tagId;

    protected SyncTask(final Context ctx) {
        final Context app = ctx.getApplicationContext();
        appContext = context = app != null ? app : ctx;
        final IdentityManager identity = IdentityManager.getInstance(appContext);
        appKey = identity.appAuthKey;
        uuid = cacheKey = identity.getDeviceId();
        requester = client = httpClient = NetworkManager.getInstance(appContext);
    }

    /** URL hook; {@link #buildUrl} and {@link #configure} are its other names. */
    protected void prepareUrl() {
    }

    protected void buildUrl() {
        prepareUrl();
    }

    protected void configure() {
        prepareUrl();
    }

    /** Body hook; {@link #prepareData} and {@link #buildBody} are its other names. */
    protected void prepareBody() {
    }

    protected void prepareData() {
        prepareBody();
    }

    protected void buildBody() {
        prepareBody();
    }

    /** Signing hook; {@link #fetchData} and {@link #process} are its other names. */
    protected void loadCache() {
    }

    protected void fetchData() {
        loadCache();
    }

    protected void process() {
        loadCache();
    }

    /**
     * Whether the stored temporary credentials can still be used (see AppAuthRequest);
     * {@link #isCacheValid} and {@link #hasValidToken} are its other names.
     */
    protected boolean hasCache() {
        return AppAuthRequest.isTokenValid();
    }

    protected boolean isCacheValid() {
        return hasCache();
    }

    protected boolean hasValidToken() {
        return hasCache();
    }

    /**
     * Signs a GET of the object at url for this device with the stored credentials, into the
     * headers; {@link #downloadGzip} and {@link #saveCache} are its other names.
     */
    protected void loadFromCache(final String url, final String uuid) {
        final IdentityManager identity = IdentityManager.getInstance(appContext);
        final HashMap<String, String> signed = new HashMap<>();
        final String authorization = UrlBuilder.signS3GetRequest(url, signed,
                identity.accessKeyId, identity.secretAccessKey, identity.sessionToken, uuid);
        setSignedHeaders(signed, authorization);
    }

    protected void downloadGzip(final String url, final String uuid) {
        loadFromCache(url, uuid);
    }

    protected void saveCache(final String url, final String cacheKey) {
        loadFromCache(url, cacheKey);
    }

    /** Signs a bucket listing of the app's prefix, from the given continuation token (null: the first page). */
    protected void saveCacheWithToken(final String url, final String token) {
        final IdentityManager identity = IdentityManager.getInstance(appContext);
        final HashMap<String, String> signed = new HashMap<>();
        final String authorization = UrlBuilder.signS3ListRequest(url, signed, appKey,
                identity.accessKeyId, identity.secretAccessKey, identity.sessionToken, token);
        setSignedHeaders(signed, authorization);
    }

    private void setSignedHeaders(final Map<String, String> signed, final String authorization) {
        final ArrayList<Pair<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> header : signed.entrySet()) {
            list.add(new Pair<>(header.getKey(), header.getValue()));
        }
        list.add(new Pair<>("Authorization", authorization));
        headers = authToken = params = list;
    }

    protected void setTagId(final String tagId) {
        this.tagId = tagId;
    }

    protected String getTagId() {
        return tagId;
    }
}
