/*
 * Keeps the logger's settings in memory and mirrors every change into PreferenceStore under the
 * groups "sys", "cfg" and "userdata". A per-instance default map is built from AppConfigPrefs
 * flags and intervals, while the "sys" and "cfg" maps are static and shared by whichever instance
 * loaded them last. getManager hands out one static instance under SYNC_OBJ, rebuilding it and
 * reloading all maps when ErrorLogSetting reports that a reset is required. Most getters read the
 * "cfg" or "sys" map first and fall back to the defaults. Booleans are stored as the strings
 * "true"/"false" and numbers as decimal strings.
 */
package jp.evvetro.android.logger;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jp.evvetro.android.constants.ConfigKeys;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.util.DeviceUtil;
import jp.evvetro.android.obfuscated.loghistory.ErrorLogSetting;
import jp.evvetro.android.obfuscated.database3.PreferenceStore;

/**
 * Profilepassportの設定情報を管理するためのクラスです。
 * 
 */
public final class PPLoggerCfgManager {

    /**
     * Keys held in the "cfg" group; KEY_AREA_UPDATE is also written into the default map.
     */
    private static final String KEY_APP_AUTH_KEY = "app_auth_key";
    private static final String KEY_AREA_UPDATE = "area_update";
    private static final String KEY_POINT_MODE = "point_mode";

    /**
     * Group names passed to PreferenceStore to choose which stored set is loaded or saved.
     */
    private static final String TYPE_SYS = "sys";
    private static final String TYPE_CFG = "cfg";
    public static final String TYPE_USERDATA = "userdata";

    public static final String KEY_LOGGER_ENABLE = "logger_enable";

    public static final String VALUE_TRUE = "true";
    public static final String VALUE_FALSE = "false";

    public static final String KEY_OPTIN_DISPLAY_FLAG = "optin_flag";
    public static final String KEY_OPTIN = "optin";

    /**
     * Fallback intervals as decimal strings; loadDefaultCfgFile parses each as a long and passes
     * it to AppConfigPrefs.getVlInterval, which supplies the stored or default value.
     */
    private static final HashMap<String, String> DEFAULT_INTERVAL_HASH = new HashMap<String, String>() {
        // Needed because the anonymous HashMap subclass inherits Serializable.
        private static final long serialVersionUID = 6103509116585902018L;
        {
            put("vl_user_interval", "1440");
            put("delete_cache_log_interval", "180");
            put("cache_log_interval", "43200");
            put("send_log_interval", "180");
            put("vl_area_interval", "15");
            put("send_log_task_interval", "1440");
        }
    };

    private Context mContext;

    /**
     * Built per instance, but updateHash also replaces the two static maps, so building any
     * instance reloads the shared "sys" and "cfg" state.
     */
    private HashMap<String, String> mDefaultCfgHash;
    private HashMap<String, String> mUserdataHash;
    private static HashMap<String, String> sSysHash;
    private static HashMap<String, String> sCfgHash;

    private static PPLoggerCfgManager sManager;

    /**
     * Guards the singleton and all map reads and writes, so getters never see a half-replaced map.
     */
    private static final Object SYNC_OBJ = new Object();

    /**
     * Loads every map up front; the getters read sCfgHash and mDefaultCfgHash without null checks
     * and rely on this.
     */
    private PPLoggerCfgManager(Context context) {
        this.mContext = context;
        updateHash();
    }

    /**
     * INTERNET and RECEIVE_BOOT_COMPLETED are always required; location is required only when the
     * "vl_area" flag is on, and either coarse or fine is enough.
     */
    private static void checkPermissions(Context context, HashMap<String, Boolean> map) throws IllegalArgumentException {
        final String PERMISSION_INTERNET = "android.permission.INTERNET";
        final String PERMISSION_RECEIVE_BOOT_COMPLETED = "android.permission.RECEIVE_BOOT_COMPLETED";
        final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
        final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

        if (!DeviceUtil.hasPermission(context, PERMISSION_INTERNET)) {
            throw new IllegalArgumentException("Permission INTERNET is not granted");
        }
        if (!DeviceUtil.hasPermission(context, PERMISSION_RECEIVE_BOOT_COMPLETED)) {
            throw new IllegalArgumentException("Permission PERMISSION_RECEIVE_BOOT_COMPLETED is not granted");
        }
        // If the map has no "vl_area" entry, unboxing throws NullPointerException, which
        // loadDefaultCfgFile swallows just like a missing permission.
        boolean isAccessLocation = map.get("vl_area").booleanValue();

        if (isAccessLocation && !DeviceUtil.hasPermission(context, PERMISSION_ACCESS_COARSE_LOCATION) &&
                !DeviceUtil.hasPermission(context, PERMISSION_ACCESS_FINE_LOCATION)) {
            throw new IllegalArgumentException(
                    "Permission PERMISSION_ACCESS_COARSE_LOCATION or PERMISSION_ACCESS_FINE_LOCATION is not granted");
        }
    }

    /**
     * アセット内の設定ファイルを読み込みます。
     * 
     * @param context
     *            　Androidの全体的な環境の情報を表すコンテキストを指定します。
     * @param fileName
     *            読み込むファイル名を指定します。
     * @return 読み込んだ設定値を返します。
     */

    public static Properties getCfgFileContents(Context context, String fileName) {

        // Never returns null: on any failure it returns an empty or partly filled Properties.
        Properties rProperties = new Properties();
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(fileName);
            rProperties.load(is);
        } catch (IOException ignored) {
            // ファイルが存在しない場合や、ファイルIOに失敗した場合は読み込めた分のみ返す
        } catch (Exception ignored) {
            // 環境に依存する例外はキャッチしておく
        } finally {
            // Closes the stream in finally so it is released even when load fails partway.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // no-op
            }
        }
        return rProperties;
    }

    /**
     * 設定管理クラスのインスタンスを取得します。
     * リセットが必要な場合は設定を読み込み直します。
     * 
     * @param context
     *            Androidの全体的な環境の情報を表すコンテキストを指定します。
     * @return PPLoggerCfgManagerを返します。
     */

    public static PPLoggerCfgManager getManager(Context context) {

        synchronized (SYNC_OBJ) {
            boolean isLogResetRequired;
            try {
                // If the reset flag cannot be read, a reset is assumed, so a broken setting store
                // leads to a fresh reload.
                ErrorLogSetting settings = new ErrorLogSetting(context);
                isLogResetRequired = settings.isResetRequired();
            } catch (Exception e) {
                isLogResetRequired = true;
            }

            if (isLogResetRequired) {
                // Clears the reset flag only once every ConfigKeys key is stored, so the next call
                // skips the rebuild; otherwise every call rebuilds.
                resetSysValue(context);

                // Empties the shared maps before the new instance replaces them in updateHash.
                if (sSysHash != null) {
                    if (sSysHash.size() > 0) {
                        sSysHash.clear();
                    }
                }

                if (sCfgHash != null) {
                    if (sCfgHash.size() > 0) {
                        sCfgHash.clear();
                    }
                }
                sManager = new PPLoggerCfgManager(context);
            } else {
                // Even without a reset, rebuilds when either shared map was never loaded.
                if (sCfgHash == null || sSysHash == null) {
                    sManager = new PPLoggerCfgManager(context);
                }
            }

            // Reuses the instance but swaps in the caller's context, so later PreferenceStore
            // writes and the lazy userdata load use the newest context.
            if (sManager == null) {
                sManager = new PPLoggerCfgManager(context);
            } else {
                sManager.mContext = context;
            }
            return sManager;
        }
    }

    /**
     * デフォルトの設定値を読み込みます。
     * 
     * @param context
     *            　Androidの全体的な環境の情報を表すコンテキストを指定します。
     * @return ロードしたコンフィグの設定値を返します。
     */

    private static HashMap<String, String> loadDefaultCfgFile(Context context) {
        HashMap<String, String> returnMap = new HashMap<String, String>();
        HashMap<String, Boolean> datasourceMap = new HashMap<String, Boolean>();
        // Collects one boolean per ConfigKeys key; these become the default "sys" flags.
        for (String key : ConfigKeys.keys) {
            boolean flag = AppConfigPrefs.getFlag(context, key);
            datasourceMap.put(key, flag);
        }

        String datasourceStr = String.valueOf(datasourceMap);
        new StringBuilder("updateDataSource#datasourceStr : ").append(datasourceStr);

        // When a permission check fails, no flag entries are added, so getSysValue for those keys
        // returns false unless the "sys" map holds a value.
        try {
            updateDataSource(context, datasourceMap, returnMap);
        } catch (Exception e) {
        }

        // For example, "send_log_interval" has fallback "180", which is parsed to 180L, passed to
        // getVlInterval, and the returned long is stored back as a string.
        for (Map.Entry<String, String> intervalEntry : DEFAULT_INTERVAL_HASH.entrySet()) {
            String intervalKey = intervalEntry.getKey();
            returnMap.put(intervalKey,
                    String.valueOf(AppConfigPrefs.getVlInterval(context, intervalKey,
                            Long.valueOf(intervalEntry.getValue()).longValue())));
        }
        boolean areaUpdate = AppConfigPrefs.isVlAreaUpdate(context);
        returnMap.put(KEY_AREA_UPDATE, String.valueOf(areaUpdate));

        return returnMap;
    }

    /**
     * 保持しているマネージャを解放します。
     */
    public static void releaseManager() {
        // The next getManager call builds a new instance and reloads all maps.
        synchronized (SYNC_OBJ) {
            sManager = null;
        }
    }

    public static void resetSysValue(Context context) {
        synchronized (SYNC_OBJ) {
            // Counts how many ConfigKeys are present in PreferenceStore; if even one is missing,
            // the reset flag stays set and the next getManager rebuilds again.
            int resetCount = 0;
            for (String key : ConfigKeys.keys) {
                if (PreferenceStore.contains(context, key)) {
                    resetCount++;
                }
            }
            if (resetCount == ConfigKeys.keys.length) {
                try {
                    ErrorLogSetting settings = new ErrorLogSetting(context);
                    settings.setResetRequired(false);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Throws before writing anything when permissions are missing; when called from
     * loadDefaultCfgFile, map holds every ConfigKeys key, so the loop writes all the flags.
     */
    private static void updateDataSource(Context context, HashMap<String, Boolean> map, HashMap<String, String> rMap)
            throws Exception {

        try {
            checkPermissions(context, map);
        } catch (Exception e) {
            throw e;
        }

        for (String key : ConfigKeys.keys) {
            rMap.put(key, map.get(key).booleanValue() ? VALUE_TRUE : VALUE_FALSE);
        }
    }

    /**
     * Overwrites the static maps, so existing instances also see the newly loaded values.
     */
    private void updateHash() {
        mDefaultCfgHash = loadDefaultCfgFile(mContext);
        sSysHash = PreferenceStore.loadAll(mContext, TYPE_SYS);
        sCfgHash = PreferenceStore.loadAll(mContext, TYPE_CFG);
    }

    /**
     * Falls back to the defaults and returns null when neither map holds the key.
     */
    public final String getAppAuthKey() {
        synchronized (SYNC_OBJ) {
            String result = sCfgHash.get(KEY_APP_AUTH_KEY);

            if (result == null) {
                result = mDefaultCfgHash.get(KEY_APP_AUTH_KEY);
            }
            return result;
        }
    }

    /**
     * PPLoggerの設定情報から、エリアアップデートが実施されるかをチェックします。
     * 
     * @return エリアアップデートが実施される場合はtrueを返します。
     */
    public final boolean getCfgAreaUpdate() {

        // Unlike point mode, this returns false when no value is found anywhere.
        synchronized (SYNC_OBJ) {
            String hekoshu = sCfgHash.get(KEY_AREA_UPDATE);
            if (hekoshu == null && mDefaultCfgHash != null) {
                hekoshu = mDefaultCfgHash.get(KEY_AREA_UPDATE);
            }
            if (hekoshu != null) {
                return VALUE_TRUE.equals(hekoshu);
            }
            return false;
        }
    }

    /**
     * Worked cases: stored "180" gives 180; a missing key falls back to the default; "abc" or a
     * value beyond int range, such as 3000000000 saved by setCfgInterval, gives 0.
     */
    public final int getCfgInterval(String key) {

        synchronized (SYNC_OBJ) {
            String result = sCfgHash.get(key);

            if (result == null) {
                result = mDefaultCfgHash.get(key);
            }

            if (result != null) {
                try {
                    return Integer.parseInt(result.trim());
                } catch (Exception e) {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * PPLoggerの設定情報から、ポイントモードで使用するかどうかを取得します。
     * 
     * @return ポイントモードで使用する場合はtrueを返します。
     */
    public final boolean getCfgPointMode() {
        // Defaults to true when neither the "cfg" map nor the defaults hold a value.
        synchronized (SYNC_OBJ) {
            String result = sCfgHash.get(KEY_POINT_MODE);
            if (result == null && mDefaultCfgHash != null) {
                result = mDefaultCfgHash.get(KEY_POINT_MODE);
            }

            if (result != null) {
                return VALUE_TRUE.equals(result);
            }
            return true;
        }
    }

    /**
     * Reads only the "cfg" map, with no default fallback; a missing or unparsable value gives 0.
     */
    public final long getLongTypeValue(String key) {
        synchronized (SYNC_OBJ) {
            String result = sCfgHash.get(key);

            if (result != null) {
                try {
                    return Long.parseLong(result.trim());
                } catch (Exception e) {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Reads only the "cfg" map; a missing key reads as false.
     */
    public final boolean getOptinDisplayFlag(String key) {
        synchronized (SYNC_OBJ) {
            String result = sCfgHash.get(key);

            if (result != null) {
                return VALUE_TRUE.equals(result);
            }
            return false;
        }
    }

    /**
     * A "sys" value wins over the default flag; if both are missing, equals(null) makes the result
     * false.
     */
    public final boolean getSysValue(String key) {
        synchronized (SYNC_OBJ) {
            boolean returnValue = false;
            String value = sSysHash.get(key);
            returnValue = VALUE_TRUE.equals(value != null ? value : mDefaultCfgHash.get(key));
            return returnValue;
        }
    }

    /**
     * Loads the userdata group on first use and reuses the cached map afterwards.
     */
    public final String getUserData(String key) {
        synchronized (SYNC_OBJ) {
            if (mUserdataHash == null) {
                mUserdataHash = PreferenceStore.loadAll(mContext, TYPE_USERDATA);
            }
            return mUserdataHash.get(key);
        }
    }

    public final HashMap<String, String> getUserDataHash() {
        synchronized (SYNC_OBJ) {
            if (mUserdataHash == null) {
                mUserdataHash = PreferenceStore.loadAll(mContext, TYPE_USERDATA);
            }

            // Returns a copy, so callers cannot change the cached map.
            return new HashMap<String, String>(mUserdataHash);
        }
    }

    /**
     * Updates memory first, then persists the same string, so later reads in this process match
     * the saved value.
     */
    public final void setAppAuthKey(String key) {
        synchronized (SYNC_OBJ) {
            sCfgHash.put(KEY_APP_AUTH_KEY, key);
            PreferenceStore.save(mContext, TYPE_CFG, KEY_APP_AUTH_KEY, key);
        }
    }

    public final void setCfgAreaUpdate(boolean bool) {
        synchronized (SYNC_OBJ) {
            String value = bool ? VALUE_TRUE : VALUE_FALSE;
            sCfgHash.put(KEY_AREA_UPDATE, value);
            PreferenceStore.save(mContext, TYPE_CFG, KEY_AREA_UPDATE, value);
        }
    }

    public final void setCfgInterval(String key, long time) {
        synchronized (SYNC_OBJ) {
            // Stored as a decimal string; getCfgInterval later parses it as an int.
            String minutes = String.valueOf(time);
            sCfgHash.put(key, minutes);
            PreferenceStore.save(mContext, TYPE_CFG, key, minutes);
        }
    }

    public final void setCfgPointMode(boolean isPointMode) {
        synchronized (SYNC_OBJ) {
            String value = isPointMode ? VALUE_TRUE : VALUE_FALSE;
            sCfgHash.put(KEY_POINT_MODE, value);
            PreferenceStore.save(mContext, TYPE_CFG, KEY_POINT_MODE, value);
        }
    }

    public final void setLongTypeValue(String key, long value) {
        synchronized (SYNC_OBJ) {
            String longValue = String.valueOf(value);
            sCfgHash.put(key, longValue);
            PreferenceStore.save(mContext, TYPE_CFG, key, longValue);
        }
    }

    public final void setOptinDisplayFlag(String key, boolean flag) {
        synchronized (SYNC_OBJ) {
            String value = flag ? VALUE_TRUE : VALUE_FALSE;
            sCfgHash.put(key, value);
            PreferenceStore.save(mContext, TYPE_CFG, key, value);
        }
    }

    /**
     * Only "vl_area" is checked for a location permission; the exception is thrown before anything
     * is stored.
     */
    public final void setSysValue(String key, boolean bool) throws IllegalArgumentException {
        synchronized (SYNC_OBJ) {
            if ("vl_area".equals(key) &&
                    !DeviceUtil.hasPermission(mContext, "android.permission.ACCESS_FINE_LOCATION") &&
                    !DeviceUtil.hasPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION")) {
                throw new IllegalArgumentException(
                        "Permission PERMISSION_ACCESS_COARSE_LOCATION or PERMISSION_ACCESS_FINE_LOCATION is not granted");
            }
            String val = bool ? VALUE_TRUE : VALUE_FALSE;
            sSysHash.put(key, val);
            PreferenceStore.save(mContext, TYPE_SYS, key, val);
        }
    }

    public final void setUserData(String key, String data) {
        synchronized (SYNC_OBJ) {
            // If userdata was never loaded, only the store is written; the first later read loads
            // the saved value from there.
            if (mUserdataHash != null) {
                mUserdataHash.put(key, data);
            }
            PreferenceStore.save(mContext, TYPE_USERDATA, key, data);
        }
    }
}
