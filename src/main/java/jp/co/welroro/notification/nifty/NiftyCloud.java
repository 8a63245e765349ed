package jp.co.welroro.notification.nifty;

import android.content.Context;

import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBInstallation;

import java.util.UUID;

public class NiftyCloud implements INiftyCloud {
    private static final String APPLICATION_KEY = "YOUR_NCMB_APPLICATION_KEY";
    private static final String CLIENT_KEY = "YOUR_NCMB_CLIENT_KEY";
    private static final String KEY_PUSH_COMMON_KEY = "pushCommonKey";

    @Override
    public void initialize(Context context) {
        NCMB.initialize(context, APPLICATION_KEY, CLIENT_KEY);
    }

    /**
     * The installation gets the device token and the key, and is saved; the callbacks run on the
     * SDK's background thread.
     */
    @Override
    public void sendPushCommonKey(final CallBack callBack, final String currentKey) {
        final NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
        installation.getDeviceTokenInBackground((token, e) -> {
            if (e != null) {
                callBack.didFailed();
                return;
            }
            final String pushCommonKey = currentKey != null ? currentKey : UUID.randomUUID().toString();
            installation.setDeviceToken(token);
            installation.put(KEY_PUSH_COMMON_KEY, pushCommonKey);
            installation.saveInBackground(saveError -> {
                if (saveError != null) {
                    callBack.didFailed();
                } else {
                    callBack.didSendPushCommonKey(pushCommonKey);
                }
            });
        });
    }
}
