package jp.co.welroro.listener;

import android.content.Context;

import jp.co.welroro.util.PPSDKLog;
import jp.evvetro.android.PPSDKManagerListener;

/**
 * Receives the result of the PP-SDK service start and logs it; one instance for the process, so
 * the context is not kept.
 */
public class PPSDKListener implements PPSDKManagerListener {
    private static PPSDKListener listener;
    public synchronized static PPSDKListener getInstance(Context context) {
        if (listener == null) {
            listener = new PPSDKListener();
        }
        return listener;
    }

    @Override
    public void onSuccessServiceStart() {
        PPSDKLog.d("PPSDK service started.");
    }

    @Override
    public void onFailureServiceStart(int errorCode) {
        PPSDKLog.d("PPSDK service start failed: " + errorCode);
    }
}
