package jp.co.welroro.notification.nifty;

import android.content.Context;

/**
 * The app's side of the NIFCLOUD mobile backend: its start and the push common key, the key under
 * which the app's server addresses pushes to this device.
 */
public interface INiftyCloud {
    void initialize(Context context);

    /**
     * Registers this device's installation under the key and reports the key; currentKey is the
     * key sent before, or null for a new one.
     */
    void sendPushCommonKey(CallBack callBack, String currentKey);

    interface CallBack {
        void didFailed();

        void didSendPushCommonKey(String pushCommonKey);
    }
}
