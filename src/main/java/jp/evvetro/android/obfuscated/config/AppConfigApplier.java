package jp.evvetro.android.obfuscated.config;

import android.content.Context;

import jp.evvetro.android.obfuscated.core.AppConfig;

/**
 * Last step of a config download, after AppConfigPrefs.saveAppConfig.
 */
public final class AppConfigApplier {

    /**
     * Every value of the config is read from the saved prefs where it is used, and
     * AppConfigManager, which started the download, compares the saved values with its snapshot
     * and starts or stops what changed; so nothing is left to apply here.
     */
    public static void apply(final Context context, final AppConfig config) {
    }
}
