/*
 * Static entry point of the SDK: each public method forwards to AreaManager, FcmManager or the
 * preference helpers (AppStateUtil, IdStorage, ConnectivityUtil) inside a try/catch, so no
 * exception reaches the calling app; boolean queries then answer false and string queries null.
 * Starting the service first obtains the FcmManager instance, and the Activity overload may ask
 * for permissions and return early, leaving the app to call it again. Geofence and Wi-Fi start
 * calls record a started flag in AppStateUtil, then either start detection or mark it pending
 * based on DeviceUtil's connectivity states; the matching stop calls clear the started flag.
 */
package jp.evvetro.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.area.AreaManager;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;
import jp.evvetro.android.obfuscated.prefs.IdStorage;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.DeviceUtil;
import jp.evvetro.android.tasks.FcmManager;

/**
 * SDK全体を管理するクラスです。
 */
@SuppressWarnings({"WeakerAccess", "unused"})
final public class PPSDKManager {
    /**
     * ロケーションパーミッションリクエストコード（アプリ開発者用）
     */
    @SuppressWarnings("WeakerAccess")
    public final static int PERMISSION_LOCATION_REQUEST_CODE = 62301;
    /**
     * ストレージパーミッションリクエストコード（アプリ開発者用）
     */
    @SuppressWarnings("WeakerAccess")
    public final static int PERMISSION_STORAGE_REQUEST_CODE = 62302;

    /**
     * サービスを開始します。
     * @param context アプリケーションコンテキスト
     * @param appId アプリケーションを一意に識別する文字列
     * @param listener サービスの開始結果を受け取るリスナー
     */
    public static void serviceStartWithAppId(
            final Context context, final String appId,
            final PPSDKManagerListener listener)
    {
        try {
            // The FcmManager instance is obtained from the application context before the service
            // starts; the returned instance is not kept here.
            FcmManager.getInstance(context.getApplicationContext());
            // The caller's context is passed on as given, unlike the Activity overload, which
            // passes the application context.
            AreaManager.getInstance().serviceStart(context, appId, listener);
        } catch (Exception e) {
            // On failure nothing is reported to the caller and the listener is not called from
            // here.
            new StringBuilder("[PPSDKManager][serviceStartWithAppId(Context)]: ").append(e.getMessage());
        }
    }

    /**
     * サービスを開始します。
     * サービスが未開始の場合、未許可のストレージ・ロケーションのパーミッションをリクエストし、その場合はサービスを開始しません。
     * @param activity アプリケーションActivity
     * @param appId アプリケーションを一意に識別する文字列
     * @param listener サービスの開始結果を受け取るリスナー
     */
    public static void serviceStartWithAppId(
            final Activity activity, final String appId,
            final PPSDKManagerListener listener)
    {
        try {
            FcmManager.getInstance(activity.getApplicationContext());
            AreaManager am = AreaManager.getInstance();
            Context appContext = activity.getApplicationContext();
            // Permissions are checked only while the service is not yet started and on API 23 (M)
            // or later, where runtime permissions exist; otherwise the service starts at once.
            if (!AppStateUtil.isServiceStarted(appContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // Collects only the permissions still missing, so a second call after the user
                    // grants everything goes on to serviceStart.
                    List<String> permissions = new ArrayList<>();
                    // Storage is left out when AppMetaFlags.isNoStoragePermission is true; a
                    // permission is added only when it is reported as PERMISSION_DENIED.
                    if (!AppMetaFlags.isNoStoragePermission(appContext) && ContextCompat.checkSelfPermission(appContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (ContextCompat.checkSelfPermission(appContext,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    // Any missing permissions are requested together in one dialog, and the method
                    // returns without starting the service. The app must call this again after the
                    // user answers. The location request code is used when only location is
                    // requested.
                    if (permissions.size() > 0) {
                        // Example: with storage and location both denied, both go in one request
                        // under PERMISSION_STORAGE_REQUEST_CODE, so a location grant can arrive
                        // under either request code.
                        ActivityCompat.requestPermissions(
                                activity,
                                permissions.toArray(new String[0]),
                                permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        ? PPSDKManager.PERMISSION_STORAGE_REQUEST_CODE
                                        : PPSDKManager.PERMISSION_LOCATION_REQUEST_CODE
                        );
                        // The early return also means the listener is not called for this attempt.
                        return;
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
            // Reached when the service is already started, on API below 23, or when no permission
            // is missing; the application context is passed, not the activity.
            am.serviceStart(appContext, appId, listener);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][serviceStartWithAppId(Activity)]: ").append(e.getMessage());
        }
    }

    /**
     * サービスを終了します。
     * @param context アプリケーションコンテキスト
     */
    public static void serviceStop(Context context) {
        try {
            // No started flag is changed here, unlike the geofence and Wi-Fi stop calls.
            AreaManager.getInstance().serviceStop(context);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][serviceStop]: ").append(e.getMessage());
        }
    }

    /**
     * このアプリがサービス実行中かどうか
     * @param context コンテキスト
     * @return サービス実行中はtrue、停止中はfalseを返します。
     */
    public static boolean isServiceStarted(Context context) {
        try {
            // Reads the same stored flag that gates the permission step in the Activity overload
            // of serviceStartWithAppId.
            return AppStateUtil.isServiceStarted(context);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][isServiceStarted]: ").append(e.getMessage());
        }
        // Reached only after an exception.
        return false;
    }

    /**
     * ビーコン検出を開始します。
     * @param context アプリケーションコンテキスト
     */
    public static void startBeaconDetection(Context context) {
        try {
            // Unlike geofence and Wi-Fi start, no flag, permission or connectivity check is made
            // here; the request goes straight to AreaManager.
            AreaManager.getInstance().startBeaconDetection(context);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][startBeaconDetection]: ").append(e.getMessage());
        }
    }

    /**
     * ビーコン検知を終了します。
     * @param context アプリケーションコンテキスト
     */
    public static void stopBeaconDetection(Context context) {
        try {
            AreaManager.getInstance().stopBeaconDetection(context);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][stopBeaconDetection]: ").append(e.getMessage());
        }
    }

    /**
     * ジオフェンス検出を開始します。
     * @param context アプリケーションコンテキスト
     */
    public static void startGeofenceMonitoring(Context context) {
        try {
            // The AreaManager instance is obtained before the null check; a null context or a
            // false canStartDetection leaves every flag untouched.
            AreaManager am = AreaManager.getInstance();
            if (context != null) {
                if (AppStateUtil.canStartDetection(context)) {
                    // The started flag is set before the permission check, so the request is
                    // remembered. If element 0 of getConnectivityStates is false, the monitoring is
                    // marked pending instead of being started now.
                    AppStateUtil.setGeoAreaStarted(context, true);
                    boolean[] locationFlag = DeviceUtil.getConnectivityStates(context);
                    if (!locationFlag[0]) {
                        AppStateUtil.setGeoAreaPending(context, true);
                    } else {
                        am.startGeofenceMonitoring(context);
                    }
                }
            }
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][startGeofenceMonitoring]: ").append(e.getMessage());
        }
    }

    /**
     * ジオフェンス検出を終了します。
     * @param context アプリケーションコンテキスト
     */
    public static void stopGeofenceMonitoring(Context context) {
        try {
            AreaManager am = AreaManager.getInstance();
            if (context != null) {
                // The started flag is cleared before AreaManager stops monitoring, and no
                // canStartDetection check is made, so any non-null context records the stop.
                AppStateUtil.setGeoAreaStarted(context, false);
                am.stopGeofenceMonitoring(context);
            }
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][stopGeofenceMonitoring]: ").append(e.getMessage());
        }
    }

    /**
     * Wi-Fiベースのジオフェンスで検出を開始します。
     * Android 8.0以降では何もしません。
     *
     * @param context アプリケーションコンテキスト
     */
    @Deprecated
    public static void startWifiDetection(Context context) {
        // On API 26 (O) and later the method returns before any flag is set, so isWifiStarted
        // keeps its earlier value.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return;

        try {
            AreaManager am = AreaManager.getInstance();
            if (context != null) {
                if (AppStateUtil.canStartDetection(context)) {
                    AppStateUtil.setWifiStarted(context, true);
                    // Same pattern as startGeofenceMonitoring, but element 2 of the connectivity
                    // states decides between starting now and marking Wi-Fi detection pending.
                    boolean[] locationFlag = DeviceUtil.getConnectivityStates(context);
                    if (!locationFlag[2]) {
                        AppStateUtil.setWifiPending(context, true);
                    } else {
                        am.startWifiDetection(context);
                    }
                }
            }
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][startWifiDetection]: ").append(e.getMessage());
        }
    }

    /**
     * Wi-Fiベースのジオフェンスを終了します。
     * Android 8.0以降では何もしません。
     *
     * @param context アプリケーションコンテキスト
     */
    @Deprecated
    public static void stopWifiDetection(Context context) {
        // Returns on API 26 and later without clearing the Wi-Fi started flag.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return;

        try {
            AreaManager am = AreaManager.getInstance();
            if (context != null) {
                AppStateUtil.setWifiStarted(context, false);
                am.stopWifiDetection(context);
            }
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][stopWifiDetection]: ").append(e.getMessage());
        }
    }

    /**
     * Wi-Fi APIを使用したジオフェンスがスタート中かどうか
     * @param context コンテキスト
     * @return スタート中はtrue、停止中はfalseを返します。
     */
    @Deprecated
    public static boolean isWifiStarted(Context context) {
        try {
            // Reads the flag written by startWifiDetection and stopWifiDetection; false on any
            // exception.
            return AppStateUtil.isWifiStarted(context);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][isWifiStarted]: ").append(e.getMessage());
        }
        return false;
    }

    /**
     * Wi-Fi向けの通知を呼び出します。
     * @param context アプリケーションコンテキスト
     * @param appId アプリケーションを一意に識別する文字列
     * @param listener 結果を受け取るリスナー
     */
    @Deprecated
    public static void callNotificationForWifi(
            final Context context, final String appId,
            final PPSDKManagerListener listener)
    {
        try {
            // Forwarded unchanged; unlike startWifiDetection there is no API level check here.
            AreaManager.getInstance().callNotificationForWifi(context, appId, listener);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][callNotificationForWifi]: ").append(e.getMessage());
        }
    }

    /**
     * Google Geofence API を使用したジオフェンスがスタート中かどうか
     * @param context コンテキスト
     * @return スタート中はtrue、停止中はfalseを返します。
     */
    public static boolean isGeoAreaStarted(Context context) {
        try {
            // True once startGeofenceMonitoring has passed canStartDetection, even while
            // monitoring is still pending.
            return AppStateUtil.isGeoAreaStarted(context);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][isGeoAreaStarted]: ").append(e.getMessage());
        }
        return false;
    }

    /**
     * ビーコン検出がスタート中かどうか
     * @param context アプリケーションコンテキスト
     * @return スタート中はtrue、停止中はfalseを返します。
     */
    public static boolean isBeaconStarted(Context context) {
        try {
            // The beacon flag is not written anywhere in this class; its value comes from what
            // AppStateUtil stores.
            return AppStateUtil.isBeaconStarted(context);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][isBeaconStarted]: ").append(e.getMessage());
        }
        return false;
    }

    /**
     * タグ通知を送信します。
     *
     * @param context アプリケーションコンテキスト
     * @param tagInf 送信する通知を表すPPTagInfオブジェクト
     * @param listener 送信結果を受け取るリスナー
     */
    public static void sendTagNotification(final Context context, PPTagInf tagInf, final PPNotificationListener listener) {
        try {
            // The listener is passed through; on an exception it is not called from here.
            AreaManager.getInstance().sendTagNotification(context, tagInf, listener);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][sendTagNotification]: ").append(e.getMessage());
        }
    }

    /**
     * アプリケーションの DeviceToken を返します。
     * @param context アプリケーションコンテキスト
     * @return アプリケーションのDeviceToken
     */
    public static String getDeviceToken(final Context context) {
        try {
            // null is returned on any exception, so a null result may also mean a failure.
            return IdStorage.getDeviceToken(context);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][getDeviceToken]: ").append(e.getMessage());
        }
        return null;
    }

    /**
     * アプリケーション非依存ユーザを表す識別子を返します。
     * @param context アプリケーションコンテキスト
     * @return アプリケーション非依存のユーザ識別子
     */
    public static String getPPUUID(final Context context) {
        try {
            // getInstance is called before the static getPpUuid and its result is not kept.
            AreaManager.getInstance();
            return AreaManager.getPpUuid(context);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][getPPUUID]: ").append(e.getMessage());
        }
        return null;
    }

    /**
     * ユーザーアプリの通知がクリックされたことを通知します。
     * @param context アプリケーションコンテキスト
     * @param uuid 通知の識別子
     * @param listener イベントリスナー
     */
    public static void didClickUserAppNotification(
            final Context context, final String uuid,
            PPSDKClickUserAppNotificationListener listener)
    {
        try {
            AreaManager.getInstance().didClickUserAppNotification(context, uuid, listener);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][didClickUserAppNotification]: ").append(e.getMessage());
        }
    }

    /**
     * 通知が有効かどうかを返します。
     * @param context アプリケーションコンテキスト
     * @return 有効ならtrue、無効ならfalse
     */
    public static boolean isActiveNotification(final Context context) {
        try {
            // Same flag that PPSettingsManager.setIsActiveNotification writes through
            // ConnectivityUtil; false on any exception.
            return ConnectivityUtil.isActiveNotification(context);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][isActiveNotification]: ").append(e.getMessage());
        }
        return false;
    }

    /**
     * FirebaseMessagingService継承用メソッドです。
     * @param context アプリケーションコンテキスト
     * @param remoteMessage FirebaseMessagingServiceのonMessageReceived()に送られるもの
     */
    public static void onMessageReceived(
            final Context context,
            RemoteMessage remoteMessage)
    {
        //失敗しても握りつぶす
        try {
            // Uses the context as passed to obtain FcmManager, while the start methods use the
            // application context.
            FcmManager.getInstance(context).onMessageReceived(remoteMessage);
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][onMessageReceived]: ").append(e.getMessage());
        }
    }

    /**
     * FirebaseMessagingService継承用メソッドです。
     * 注：このメソッドは何もしません。
     */
    @SuppressWarnings("unused")
    public static void onDeletedMessages() {
    }

    /**
     * FirebaseMessagingService継承用メソッドです。
     * 注：このメソッドは何もしません。
     * @param msgId メッセージID
     */
    @SuppressWarnings("unused")
    public static void onMessageSent(String msgId) {
    }

    /**
     * FirebaseMessagingService継承用メソッドです。
     * 注：このメソッドは何もしません。
     * @param msgId メッセージID
     * @param e 送信エラー
     */
    @SuppressWarnings("unused")
    public static void onSendError(String msgId, Exception e) {
    }

    /**
     * FirebaseMessagingService継承用メソッドです。
     * @param context アプリケーションコンテキスト
     */
    @SuppressWarnings("unused")
    public static void onTokenRefresh(Context context) {
        try {
            // A token refresh only clears the FcmManager cache here; nothing else is reset.
            FcmManager.getInstance(context).clearCache();
        } catch (Exception e) {
            new StringBuilder("[PPSDKManager][onTokenRefresh]: ").append(e.getMessage());
        }
    }
}
