/*
 * Performs one blocking HTTP GET or POST through OkHttp and returns the response body as a string,
 * or a small JSON object holding status_code and message when the server answers with a
 * non-success status. Both public entry points funnel into executeRequest, which builds a fresh
 * client with 60-second connect and read timeouts on every call. Each successful response's Date
 * header is recorded in serverTime, which callers read afterwards through getServerTime, so the
 * value reflects the last successful request made on this instance.
 */
package jp.evvetro.android.obfuscated.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import jp.evvetro.android.obfuscated.prefs.LogsPrefs;
import jp.evvetro.android.obfuscated.util.HttpUtil;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NetworkHttpRequester
 */
public final class HttpRequester {
	
	/**
	 * Epoch milliseconds parsed from the Date header of the last successful response; it stays 0
	 * until a response carries a positive value.
	 */
	private long serverTime = 0;
	
	/**
	 * Get Server Time
	 * @return Server Time
	 */
	public long getServerTime(){
		return this.serverTime;
	}
	
	/**
	 * Post
	 * @param context Context
	 * @param postParamsList List string
	 * @param urlString Url 
	 * @return response string
	 * @throws IOException error
	 */
	public String post(final Context context, final ArrayList<String> postParamsList, final String urlString) throws IOException{
		// POST passes no custom headers and no TAG, so a Last-Modified header is never stored for
		// it.
		return executeRequest(context, null, postParamsList, urlString, "POST", null);
	}
	
	/**
	 * Get
	 * @param context Context
	 * @param headerList Request Header List
	 * @param urlString Url
	 * @param TAG TAG
	 * @return Response String
	 * @throws IOException error
	 */
	public String get(final Context context, final ArrayList<Pair<String, String>> headerList, final String urlString, final String TAG) throws IOException {
		// GET sends no body; a non-empty TAG lets a Last-Modified header be stored through
		// LogsPrefs.
		return executeRequest(context, headerList, null, urlString, "GET", TAG);
	}
	
	
	/**
	 * Execute Request
	 * @param context Context
	 * @param headerList Request Header List
	 * @param postParamsList String Request Parameters List
	 * @param urlString Url
	 * @param method GET or POST
	 * @param TAG TAG
	 * @throws IOException error
	 * @return result
	 */
	private String executeRequest(final Context context, final ArrayList<Pair<String, String>> headerList, final ArrayList<String> postParamsList, final String urlString, final String method, final String TAG) throws IOException {

		Response response = null;
		String result = "";

		try {
			final URL url = new URL(urlString);
			final OkHttpClient okHttpClient = new OkHttpClient.Builder()
			.connectTimeout(60000L, TimeUnit.MILLISECONDS)
			.readTimeout(60000L, TimeUnit.MILLISECONDS)
			.build();

			Request request = null;


			// The comparison ignores case, and any method other than GET takes the POST branch.
			if ("GET".equalsIgnoreCase(method)) {

				Request.Builder builder = new Request.Builder();
				if(headerList != null){
					for (Pair<String, String> stringPair : headerList) {
						// Only the header value is trimmed; the name is passed exactly as given.
						builder.addHeader(stringPair.first, stringPair.second.trim());
					}
				}
				HttpUtil.setUserAgentHeader(context, builder);
				builder.url(url);

				request = builder.build();
				response = okHttpClient.newCall(request).execute();

			} else {

				final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
				RequestBody requestBody = null;

				// Each iteration replaces requestBody, so only the last string becomes the body:
				// ["a","b"] posts "b". An empty or null list leaves requestBody null.
				if(postParamsList != null){
					for(String param : postParamsList){
						requestBody = RequestBody.create(TYPE_JSON, param);
					}
				}

				Request.Builder builder = new Request.Builder();
				HttpUtil.setUserAgentHeader(context, builder);
				builder.url(url).post(requestBody);

				request = builder.build();
				response = okHttpClient.newCall(request).execute();
			}


			if (response.isSuccessful()) {

				Headers headers = response.headers();
				//Get Server Time
				String date = headers.get("date");
				// A missing Date header gives 0, and a non-positive result leaves the previous
				// serverTime untouched.
				long outServerTime = date != null ? Date.parse(date) : 0;
				if(0<outServerTime){
					serverTime = outServerTime;
				}

				final InputStream in = response.body().byteStream();
				BufferedReader bufferedReader;

				if(request.method().equalsIgnoreCase("GET")){
					InputStreamReader inputStreamReader;

					// Only GET URLs containing ".json.gz" are gunzipped; every POST response is
					// read as plain UTF-8.
					if(urlString.contains(".json.gz")){
						GZIPInputStream gis = new GZIPInputStream(in);
						inputStreamReader = new InputStreamReader(gis, "utf-8");
					} else {
						inputStreamReader = new InputStreamReader(in, "utf-8");
					}
					bufferedReader = new BufferedReader(inputStreamReader);

				}else{

					bufferedReader = new BufferedReader(new InputStreamReader(in, "utf-8"));
				}

				StringBuffer stringBuffer = new StringBuffer();
				String line = null;

				// readLine drops line terminators, so lines are joined directly: a body of "a\nb"
				// yields "ab".
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}
				result = stringBuffer.toString();
				// With a TAG set and a Last-Modified header, that time is stored as the tag's log interval.
				if(!TextUtils.isEmpty(TAG) && headers.get("last-modified") != null) LogsPrefs.setLogInterval(context, TAG, Date.parse(headers.get("last-modified")));

			} else {

				// For a 404 this produces {"status_code":404,"message":"Not Found"}, with
				// status_code as a number.
				final JSONObject responseErrorJson = new JSONObject();
				responseErrorJson.put("status_code", response.code());
				responseErrorJson.put("message", response.message()!=null?response.message():"");

				result = responseErrorJson.toString();
			}
		} catch (final UnknownHostException e) {
			// An unknown host returns the empty result instead of throwing, so callers see "".
			e.getMessage();	
		} catch (final IOException e) {
			throw e;
		} catch (final JSONException e) {
			// JSON and unexpected failures are wrapped in IOException, so callers handle a single
			// exception type.
			throw new IOException(e);
		} catch (final Exception e) {
			throw new IOException(e);
		}finally {
			// The response is closed on every path to release its connection, and failures while
			// closing are ignored.
			try {
				if (response != null) {
					response.close();
				}
			} catch (final Exception e) {
				e.getMessage();
			}
		}

		return result;
	}
}
