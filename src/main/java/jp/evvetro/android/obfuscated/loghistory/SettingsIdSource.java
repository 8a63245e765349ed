package jp.evvetro.android.obfuscated.loghistory;

import android.content.Context;
import android.provider.Settings;

/**
 * The id the system settings hold for this device and app signer (ANDROID_ID).
 */
public final class SettingsIdSource {

    private final Context context;

    public SettingsIdSource(Context context) {
        this.context = context;
    }

    public final String get() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
