/*
 * Copies the JVM's http.agent system property into an okhttp3 request builder as the User-Agent
 * header.
 */
package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Request;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;

public final class HttpUtil {

    /**
     * Set User-Agent header to okhttp3.Request
     * @param context the application context
     * @param builder okhttp3.Request.Builder
     */
    public static void setUserAgentHeader(Context context, Request.Builder builder) {
        try {
            String systemAgent = System.getProperty("http.agent");
            // When the property is null or empty, the builder is left unchanged. Any exception is
            // formatted and sent to ErrorLogger instead of reaching the caller.
            if (!TextUtils.isEmpty(systemAgent)) {
                builder.addHeader("User-Agent", systemAgent);
            }
        } catch (Exception e) {
            StringBuilder log = new StringBuilder();
            log.append("[PPHttpUtil][setUserAgentHeader] error : ").append(e.getMessage());
            ErrorLogger.log(context, ExceptionFormatter.format(e));
        }
    }
}
