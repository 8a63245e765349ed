/*
 * Push helpers. isNotificationEnabled asks AppOpsManager, through reflection, whether this app may
 * post notifications. getFcmToken fetches a Firebase messaging token after a chain of guards. On
 * failure, isNotificationEnabled returns true and getFcmToken returns null.
 */
package jp.evvetro.android.obfuscated.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.evvetro.android.constants.SenderIdProvider;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.firebase.SdkInstanceProvider;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;

public final class PushUtil {
    /**
     * Push通知が許可されているか検証する
     *
     * @param context
     * @return 許可されている場合=<b>true</b>, 許可されていない場合=<b>false</b>
     */
    public static boolean isNotificationEnabled(Context context) {
        // A null context, or API 17 and below, is treated as allowed without any check.
        if (context == null || Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        }

        boolean notificationEnabled = false;
        try {
            @SuppressWarnings("ResourceType")
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrowに渡すOP_POST_NOTIFICATIONの値を取得
            Integer postValue = (Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
            // 例外を投げずに判定する
            Method method = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            // Calls checkOpNoThrow(op, uid, package) on the manager, using an op constant read
            // from a field by reflection.
            Object resultObj = method.invoke(appOpsManager, postValue, uid, pkg);
            // 結果が返ってくる
            notificationEnabled = (int) resultObj == AppOpsManager.MODE_ALLOWED;

        } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException |
                InvocationTargetException | IllegalAccessException e) {
            // エラー時はtrue
            return true;
        }
        // Only the listed reflection exceptions are caught and return true; any other exception
        // propagates.
        return notificationEnabled;
    }

    /**
     * Get Firebase InstanceID token
     * @param context the application context
     * @return a token(success) or null(failure)
     */
    public static String getFcmToken(final Context context) {
        // The guards run in order: FCM disabled, token fetching skipped, no connection, not
        // registered. Any of them returns null without calling Firebase.
        if (AppMetaFlags.isDisuseFcm(context)) {
            return null;
        }
        if (AppStateUtil.shouldSkipPushToken(context)) {
            return null;
        }
        if (!ConnectivityUtil.isConnected(context)) {
            return null;
        }


        if (!AppStateUtil.isRegistered(context)) {
            return null;
        }

        String fcmSenderId = "";
        try {
            fcmSenderId = SenderIdProvider.getSenderId();

            // Requests the token for the sender id with scope "FCM" from the Firebase app instance
            // supplied for this context. Any failure is logged and null is returned.
            String     token       = FirebaseInstanceId.getInstance(
                    SdkInstanceProvider.getInstance().getFirebaseApp(context)).getToken(fcmSenderId, "FCM");
            return token;

        } catch (Exception e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
        }
        return null;
    }
}
