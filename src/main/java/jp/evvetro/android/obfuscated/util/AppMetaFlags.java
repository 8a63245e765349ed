/*
 * Reads boolean switches declared as manifest meta-data for this package and caches them in one
 * static map. Each public isXxx getter calls loadMetaData first and then looks up its own key,
 * returning false when the cache or the key is absent. loadMetaData fills the cache only once.
 * After that, every getter reads the same map and ignores later manifest changes.
 */
package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * 個別設定系のメタデータをキャッシュします.
 */
public final class AppMetaFlags {

    /**
     * Null until a complete map has been built. Volatile so that other threads see the finished
     * map once it is assigned.
     */
    private static volatile HashMap<String, Object> metaDataCache;

    /**
     * サンドボックスフラグの状態を取得します.
     * @param context
     * @return {@code false} 本番環境
     */
    public static boolean isSandbox(Context context) {
        // The getters below repeat this pattern: load once, then look up one key. Entries that
        // were never declared were stored as false, so containsKey is true for every boolean key
        // once the cache exists.
        loadMetaData(context);
        if (metaDataCache != null && metaDataCache.containsKey("PP_SANDBOX")) {
            // Unboxes the stored Boolean. Every key read by a getter is stored through getBoolean,
            // so the value is never null.
            return (boolean) metaDataCache.get("PP_SANDBOX");
        }
        return false;
    }

    /**
     * FCM受信フラグの状態を取得します.
     * @param context
     * @return {@code false} 通常通りFCMを受信しにいきます
     */
    public static boolean isDisuseFcm(Context context) {
        loadMetaData(context);
        if (metaDataCache != null && metaDataCache.containsKey("PP_DISUSE_FCM_FLAG")) {
            return (boolean) metaDataCache.get("PP_DISUSE_FCM_FLAG");
        }
        return false;
    }

    /**
     * S3アクセス可能フラグの状態を取得します.
     * @param context
     * @return {@code false} 通常通りS3を使用します
     */
    public static boolean isS3AuthDisuse(Context context) {
        loadMetaData(context);
        if (metaDataCache != null && metaDataCache.containsKey("PP_S3_AUTH_DISUSE_FLAG")) {
            return (boolean) metaDataCache.get("PP_S3_AUTH_DISUSE_FLAG");
        }
        return false;
    }

    /**
     * SDK開発者フラグの状態を取得します.
     * @param context
     * @return {@code false} SDK開発者ではない場合
     */
    public static boolean isSdkDevelop(Context context) {
        loadMetaData(context);
        if (metaDataCache != null && metaDataCache.containsKey("PP_SDK_DEVELOP_FLAG")) {
            return (boolean) metaDataCache.get("PP_SDK_DEVELOP_FLAG");
        }
        return false;
    }

    /**
     * プッシュ通知のタップを自分で実装するかどうかの状態を取得します.
     * @param context
     * @return {@code false} Profile Passportが実装します
     */
    public static boolean isCustomOpenNotification(Context context) {
        loadMetaData(context);
        if (metaDataCache != null && metaDataCache.containsKey("PP_CUSTOM_OPEN_NOTIFICATION")) {
            return (boolean) metaDataCache.get("PP_CUSTOM_OPEN_NOTIFICATION");
        }
        return false;
    }

    /**
     * プッシュ通知の処理と起動を自分で実装するかどうかの状態を取得します.
     * @param context
     * @return {@code false} Profile Passportが実装します
     */
    public static boolean isCustomPushNotification(Context context) {
        loadMetaData(context);
        if (metaDataCache != null && metaDataCache.containsKey("PP_CUSTOM_PUSH_NOTIFICATION")) {
            return (boolean) metaDataCache.get("PP_CUSTOM_PUSH_NOTIFICATION");
        }
        return false;
    }

    /**
     * プッシュ通知エラー時にエラー原因を通知するかどうかの状態を取得します.
     * @param context
     * @return {@code false} 通知しません
     */
    public static boolean isDebugErrorCauseNotification(Context context) {
        loadMetaData(context);
        if (metaDataCache != null && metaDataCache.containsKey("PP_DEBUG_ERROR_CAUSE_NOTIFICATION")) {
            return (boolean) metaDataCache.get("PP_DEBUG_ERROR_CAUSE_NOTIFICATION");
        }
        return false;
    }

    /**
     * ジオフェンス設定があるかどうかの状態を取得します.
     * @param context
     * @return {@code false} 通知しません
     */
    public static boolean isDebugGeoArea(Context context) {
        loadMetaData(context);
        if (metaDataCache != null && metaDataCache.containsKey("PP_DEBUG_GEO_AREA_KEY")) {
            return (boolean) metaDataCache.get("PP_DEBUG_GEO_AREA_KEY");
        }
        return false;
    }

    /**
     * ログ設定があるかどうかの状態を取得します.
     * @param context
     * @return {@code false} ログを記録・送信しません
     */
    public static boolean isDebugSendLogHistory(Context context) {
        loadMetaData(context);
        if (metaDataCache != null && metaDataCache.containsKey("PP_DEBUG_SEND_LOG_HISTORY_KEY")) {
            return (boolean) metaDataCache.get("PP_DEBUG_SEND_LOG_HISTORY_KEY");
        }
        return false;
    }

    /**
     * ストレージ設定があるかどうかの状態を取得します.
     * @param context
     * @return {@code false} ログをアプリ内の限定フォルダに記録・送信します
     */
    public static boolean isNoStoragePermission(Context context) {
        loadMetaData(context);
        if (metaDataCache != null && metaDataCache.containsKey("PP_NO_STORAGE_PERMISSION_FLAG")) {
            return (boolean) metaDataCache.get("PP_NO_STORAGE_PERMISSION_FLAG");
        }
        return false;
    }

    /**
     * メタデータ設定を読み込みます.
     * @param context
     */
    private static void loadMetaData(Context context) {
        // Once the cache is set, later calls do no PackageManager work.
        if (metaDataCache != null) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is required, or ai.metaData is not populated.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, the cache stays null. Each later getter then
            // retries the lookup and returns false.
            if (ai != null && ai.metaData != null) {
                // This local copy shadows the field. It is assigned to the field only after every
                // key has been added. Concurrent first calls may each build their own map, but
                // both maps read the same manifest, so the last assignment holds the same values.
                HashMap<String, Object> metaDataCache = new HashMap<String, Object>();
                // Bundle.getBoolean returns false for a key that is missing or is not a boolean,
                // so an undeclared flag reads as false.
                metaDataCache.put("PP_SANDBOX", ai.metaData.getBoolean("PP_SANDBOX"));
                metaDataCache.put("PP_DISUSE_FCM_FLAG", ai.metaData.getBoolean("PP_DISUSE_FCM_FLAG"));
                metaDataCache.put("PP_S3_AUTH_DISUSE_FLAG", ai.metaData.getBoolean("PP_S3_AUTH_DISUSE_FLAG"));
                metaDataCache.put("PP_SDK_DEVELOP_FLAG", ai.metaData.getBoolean("PP_SDK_DEVELOP_FLAG"));
                metaDataCache.put("PP_DISUSE_LOGGER_FLAG", ai.metaData.getBoolean("PP_DISUSE_LOGGER_FLAG"));
                metaDataCache.put("PP_CONVERSION_SANDBOX", ai.metaData.getBoolean("PP_CONVERSION_SANDBOX"));
                metaDataCache.put("PP_CUSTOM_OPEN_NOTIFICATION", ai.metaData.getBoolean("PP_CUSTOM_OPEN_NOTIFICATION"));
                metaDataCache.put("PP_CUSTOM_PUSH_NOTIFICATION", ai.metaData.getBoolean("PP_CUSTOM_PUSH_NOTIFICATION"));
                metaDataCache.put("PP_DEBUG_ERROR_CAUSE_NOTIFICATION", ai.metaData.getBoolean("PP_DEBUG_ERROR_CAUSE_NOTIFICATION"));
                metaDataCache.put("PP_DEBUG_GEO_AREA_KEY", ai.metaData.getBoolean("PP_DEBUG_GEO_AREA_KEY"));
                metaDataCache.put("PP_DEBUG_SEND_LOG_HISTORY_KEY", ai.metaData.getBoolean("PP_DEBUG_SEND_LOG_HISTORY_KEY"));
                metaDataCache.put("PP_NO_STORAGE_PERMISSION_FLAG", ai.metaData.getBoolean("PP_NO_STORAGE_PERMISSION_FLAG"));
                // The int entry is stored only when declared, so a reader must check containsKey
                // before unboxing it.
                if (ai.metaData.containsKey("PP_MAX_COUNT_TRY_SEND_CONVERSION")) {
                    metaDataCache.put("PP_MAX_COUNT_TRY_SEND_CONVERSION", ai.metaData.getInt("PP_MAX_COUNT_TRY_SEND_CONVERSION"));
                }
                // Published only once fully populated.
                AppMetaFlags.metaDataCache = metaDataCache;
            }
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // 何もしない
        }
    }
}
