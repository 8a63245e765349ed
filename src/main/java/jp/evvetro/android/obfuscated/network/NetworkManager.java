/*
 * Process-wide singleton that runs each request on a single-thread executor and blocks the caller
 * until it finishes, so requests run one at a time in submission order. requestWithUrl, also
 * reached through send and request, checks connectivity, uses GET when no post parameters are
 * given and POST otherwise, delegates to a new HttpRequester, and copies its server time into
 * serverTime. Failures are logged through ErrorLogger and come back as an empty string rather than
 * as an exception.
 */
package jp.evvetro.android.obfuscated.network;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.ConnectivityChecker;
import jp.evvetro.android.obfuscated.util.DateFormatter;

import org.json.JSONObject;

/**
 * NetworkManager
 */
public final class NetworkManager {

	private static NetworkManager instance;
	private static final Object lock = new Object();
	/**
	 * Replaced on every getInstance call; a queued task reads whichever context is stored when it
	 * runs.
	 */
	private Context context;
	private long serverTime = 0;
	
	
	/**
	 * Static and shared; requestWithUrl recreates it when it is null or shut down.
	 */
	private static ExecutorService executor = null;

	// Constructor
	private NetworkManager(Context context) {
		super();
		this.context = context;
		// Init executor Services
		executor = Executors.newFixedThreadPool(1);
	}

	/**
	 * Get Instance of NetworkManager
	 * @param context : Context
	 * @return NetworkManager
	 */
	public static NetworkManager getInstance(final Context context) {

		synchronized (lock) {
			if (instance == null) {
				instance = new NetworkManager(context);
			} else {
				// Later callers overwrite the context held by the existing instance.
				instance.context = context;
			}
			return instance;
		}
	}
	
	/**
	 * Shutdown Executor
	 */
	public static void shutdownExecutor(){
		// Holding the lock keeps this from racing with submission, and the next requestWithUrl
		// then creates a fresh pool.
		synchronized (lock) {
			executor.shutdown();
			executor.shutdownNow();
		}
	}
	
	/**
	 * Get Server Time
	 * @return serverTime
	 */
	public long getServerTime(){
		return this.serverTime;
	}

	/**
	 * requestWithUrl under the name the requests call it by
	 */
	public String send(final ArrayList<Pair<String, String>> headerList, final ArrayList<String> postParamsList, final String url, final String TAG){
		return requestWithUrl(headerList, postParamsList, url, TAG);
	}

	/**
	 * requestWithUrl under its other name
	 */
	public String request(final ArrayList<Pair<String, String>> headerList, final ArrayList<String> postParamsList, final String url, final String TAG){
		return requestWithUrl(headerList, postParamsList, url, TAG);
	}

	/**
	 * Request URL
	 * @param headerList List
	 * @param postParamsList String Array List
	 * @param url URL
	 * @param TAG TAG
	 * @return Response
	 */
	public String requestWithUrl(final ArrayList<Pair<String, String>> headerList, final ArrayList<String> postParamsList, final String url, final String TAG){
		Future<String> future;
		synchronized (lock) {
		// Creation and submit share the lock so a concurrent shutdownExecutor cannot slip in
		// between them.
		if(executor == null || executor.isShutdown()) executor = Executors.newFixedThreadPool(1);
		future = executor.submit(new Callable<String>() {

			@Override
			public String call() throws Exception {
				String result = "";
				try {

					if (!ConnectivityChecker.isConnected(context)) {

						JSONObject responseErrorJson = new JSONObject();
						// This status_code is the string "10001", whereas HttpRequester puts
						// numeric codes in its error JSON.
						responseErrorJson.put("status_code", "10001");
						responseErrorJson.put("message", "network is disconnected");
						result = responseErrorJson.toString();
					}else{
						
						final HttpRequester httpRequester = new HttpRequester();
						// A null postParamsList selects GET; for POST, headerList and TAG are not
						// passed on.
						if(postParamsList == null){
							result = httpRequester.get(context, headerList, url, TAG);
						}else{
							result = httpRequester.post(context, postParamsList, url);
						}
						
						// Each HttpRequester starts at 0, so a request with no successful response
						// resets serverTime to 0.
						serverTime  = httpRequester.getServerTime();
						new StringBuilder()
						.append("[PPNetworkManager] requestWithURL serverTime:")
						.append(serverTime)
						.append(" serverdate:")
						.append(DateFormatter.format("yyyy/MM/dd HH:mm:ss"));
					}

				} catch (Exception e) {
					new StringBuilder()
					.append("[PPNetworkManager][Future] : ")
					.append(e.getMessage());
					// The result stays "" when anything inside the task throws.
					ErrorLogger.log(context, ExceptionFormatter.format(e));
				}
				return result;
			}
		});
		}
		
		try {
			// Blocks the calling thread with no extra timeout beyond the HTTP connect and read
			// limits.
			return future.get();
		} catch (InterruptedException e1) {
			future.cancel(false);
			// Restores the interrupt flag so callers further up can still see the interruption.
			Thread.currentThread().interrupt();
			ErrorLogger.log(context, ExceptionFormatter.format(e1));
		} catch (ExecutionException e1) {
			ErrorLogger.log(context, ExceptionFormatter.format(e1));
		} catch (Exception e1) {
			ErrorLogger.log(context, ExceptionFormatter.format(e1));
		}
		// Reached only when waiting on the future failed.
		return "";
	}	
}
