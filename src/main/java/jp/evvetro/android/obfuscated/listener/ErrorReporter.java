package jp.evvetro.android.obfuscated.listener;

import android.content.Context;
import android.content.Intent;

import jp.evvetro.android.PPErrorCause;

/**
 * Tells the app why a notice was held back: the ERROR_CAUSE broadcast that PPSdkApiReceiver hands
 * to onErrorCause. Sent only to the app's own package.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Context context, PPErrorCause errorCause) {
        if (context == null || errorCause == null) {
            return;
        }
        Intent intent = new Intent("jp.evvetro.android.ERROR_CAUSE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("ppsdk_action_key_error_cause", errorCause);
        context.sendBroadcast(intent);
    }
}
