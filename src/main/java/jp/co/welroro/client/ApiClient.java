/*
 * Builds and caches the Retrofit implementation of Api that callers use. getInstance() returns a
 * client for the default base URL, which a system property can override, and rebuilds it whenever
 * that URL no longer matches the one last built. getInstance(url, header, isNotJson) always builds
 * a new client and replaces the shared one. Each build puts together an OkHttp client, a header
 * interceptor and a request-line logger, reuses one disk cache across builds, and then picks
 * either the Gson converter or the plain-text converter.
 */
package jp.co.welroro.client;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.welroro.common.MyApplication;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    /**
     * Records the base URL behind apiImplementation. getInstance() compares it with defaultUrl()
     * to decide whether to rebuild.
     */
    private static String API_URL = "https://app.example/service/mp/";
    /**
     * Both getInstance overloads share this one field, so a custom-URL build replaces what the
     * no-argument overload would otherwise return.
     */
    private static Api apiImplementation;
    private static Cache sharedCache;

    /**
     * The system property jp.co.welroro.api.url, read at each build, points runs and tests at
     * another host.
     */
    private static String defaultUrl() {
        return System.getProperty("jp.co.welroro.api.url", "https://app.example/service/mp/");
    }
    
    public static Api getInstance() {
        // Example: after getInstance(host, headers, true) sets API_URL to host, the next
        // getInstance() finds it unequal to defaultUrl(), rebuilds for the default URL and returns
        // that client, never the custom one.
        if (apiImplementation == null || !API_URL.equals(defaultUrl())) {
            Retrofit retrofit = getRetrofit(defaultUrl(), null, false);
            apiImplementation = retrofit.create(Api.class);
        }
        
        // Recorded after the build so that the next call compares against the URL just used.
        API_URL = defaultUrl();
        return apiImplementation;
    }

    public static Api getInstance(String url, Map<String, String> header, boolean isNotJson) {
        apiImplementation = getRetrofit(url, header, isNotJson).create(Api.class);
        
        API_URL = url;
        return apiImplementation;
    }
    
    private static OkHttpClient getClient(Map<String, String> header) {
        // The cache is created lazily on the first build and then reused, because OkHttp forbids
        // two Cache objects on one directory. MyApplication.getContext() must be available at that
        // first call. Its size is 10 * 1024 * 1024 = 10,485,760 bytes on disk.
        if (sharedCache == null) {
            File cacheDir = new File(MyApplication.getContext().getCacheDir(), "okhttp_cache");
            sharedCache = new Cache(cacheDir, 10 * 1024 * 1024);
        }
        Cache cache = sharedCache;
        
        // Bodies and headers carry passwords and tokens, so only request lines are logged
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        
        // The header interceptor is added before the logger, so the logger sees requests that
        // already carry the added headers.
        return new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(getInterceptor(header))
                .addInterceptor(loggingInterceptor)
                .build();
    }
    
    private static Interceptor getInterceptor(Map<String, String> header) {
        return chain -> {
            Request original = chain.request();
            
            Request request;
            if (header == null) {
                request = original.newBuilder()
                        .header("Accept", "application/json")
                        .addHeader("Content-Type", "application/json")
                        .method(original.method(), original.body())
                        .build();
            } else {
                Request.Builder builder = original.newBuilder();
                builder.header("Accept", "*/*");
                
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
                
                request = builder.method(original.method(), original.body()).build();
            }
            
            return chain.proceed(request);
        };
    }
    
    private static Retrofit getRetrofit(String url, Map<String, String> header, boolean isNotJson) {
        Retrofit retrofit;
        // ScalarsConverterFactory converts only String and primitive types, so a isNotJson
        // instance serves methods such as getIReceiptView. The Gson branch maps JSON to the DTO
        // classes.
        if (isNotJson) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(getClient(header))
                    .build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(getClient(header))
                    .build();
        }
        
        return retrofit;
    }
}
