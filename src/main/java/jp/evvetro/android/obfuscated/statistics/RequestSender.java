/*
 * Process-wide singleton that runs log-sending requests on a single-thread executor and blocks the
 * caller until each finishes. getInstance creates the instance under a lock and swaps in the
 * newest context on later calls, so later requests use that context. Each request checks
 * connectivity, then maps PpSendLogsTask.sendPendingLogs to "REQUEST_OK" or "REQUEST_NG", or
 * returns a JSON error when offline. Failures while waiting are logged through ErrorLogger and
 * produce an empty string.
 */
package jp.evvetro.android.obfuscated.statistics;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.prefs.LogsPrefs;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.ConnectivityChecker;
import jp.evvetro.android.tasks.PpSendLogsTask;

public final class RequestSender {

    private static Object lock = new Object();
    /**
     * Shared by all calls and recreated lazily when null or shut down.
     */
    private static ExecutorService executor = null;
    private static RequestSender instance;
    public Context context;

    private RequestSender(Context context) {
        super();
        this.context = context;
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * The lock makes creation and the context swap atomic, so concurrent first calls build only
     * one instance.
     */
    public static RequestSender getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new RequestSender(context);
            }else {
                instance.context = context; // 逐一Contextを更新。
            }
            return instance;
        }
    }

    public final String sendRequest(final String url) {
        return sendRequestWithTimeout(url, -1, null);
    }

    /**
     * future.get() waits with no time limit, and the pool has one thread, so concurrent calls run
     * one after another.
     */
    public final String sendRequestWithTimeout(final String url, final long timeout, final String timeoutErrorJson) {

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }

        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                final String requestResult;

                // context is read when the task runs, so a getInstance call made after submit can
                // change which context this request uses.
                if (ConnectivityChecker.isConnected(context)) {
                    // タイムアウトは常に未指定(-1)として送信する
                    long requestTimeout = -1L;
                    String errorJson = (0L <= requestTimeout) ? timeoutErrorJson : null;
                    // ログをサーバに送信する
                    requestResult = new PpSendLogsTask().sendPendingLogs(context, url, -1L, errorJson)
                            ? "REQUEST_OK" : "REQUEST_NG";
                } else {
                    // Offline requests return JSON with status_code "10001" and a message instead
                    // of attempting a send.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("status_code", "10001");
                    jsonObject.put("message", "network is disconnected");
                    requestResult = jsonObject.toString();
                    // ネットワーク未接続時も送信ログサイズ履歴を記録する。
                    if (AppMetaFlags.isDebugSendLogHistory(context)) {
                        // When the debug flag is set, a zero-size entry is recorded so offline
                        // attempts also appear in the send history.
                        LogsPrefs.appendSendLogSizeHistory(context, 0, 0, url, true, true, false);
                    }
                }

                return requestResult;
            }
        };

        Future<String> future = executor.submit(callable);
        try {
            return future.get();
        } catch (InterruptedException e) {
            // cancel(false) does not interrupt a running send; the interrupt flag is restored so
            // callers can still see it.
            future.cancel(false);
            Thread.currentThread().interrupt();
            new StringBuilder("InterruptedException").append(e.getMessage());
            ErrorLogger.logError(context, ExceptionFormatter.format(e), null);
        } catch (ExecutionException e) {
            new StringBuilder("ExecutionException").append(e.getMessage());
            ErrorLogger.logError(context, ExceptionFormatter.format(e), null);
        } catch (Exception e) {
            ErrorLogger.logError(context, ExceptionFormatter.format(e), null);
        }

        // The empty string marks a failure, distinct from the three normal results.
        return "";
    }
}
