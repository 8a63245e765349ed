package jp.evvetro.android.obfuscated.verify;

import android.content.Context;
import android.text.TextUtils;

import jp.evvetro.android.obfuscated.secure.SecureBundle;

/**
 * Accepts a stored device id only in the form the bundle gives.
 */
public final class DeviceIdVerifier {

    public static boolean verify(Context context, SecureBundle bundle, String deviceId) {
        return !TextUtils.isEmpty(deviceId) && bundle.matches(deviceId);
    }
}
