package jp.evvetro.android.obfuscated.identity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * Helpers for the app's package name and permission checks. The PP_SANDBOX manifest flag is read
 * once and cached for the rest of the process.
 */
public final class AppPackage {
    private static HashMap<String, Object> appMetadata = null;

    public static String getAppPackageName(Context context) throws Exception {
        if (context == null) {
            return null;
        } else {
            String packageName = context.getPackageName();
            boolean sandbox;
            if (appMetadata == null) {
                PackageManager packageManager = context.getPackageManager();
                // Flag 128 is PackageManager.GET_META_DATA. Without it, metaData is left null.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    appMetadata = new HashMap<>();
                    sandbox = applicationInfo.metaData.getBoolean("PP_SANDBOX");
                    appMetadata.put("PP_SANDBOX", sandbox);
                }
            }

            // If the app has no meta-data, nothing is cached, so the lookup repeats on every call
            // and sandbox stays false.
            if (appMetadata == null) {
                sandbox = false;
            } else {
                sandbox = (Boolean) appMetadata.get("PP_SANDBOX");
            }

            if (sandbox) {
                // For example, "com.example.app" becomes "com.example.app.sandbox".
                packageName = packageName + ".sandbox";
            }

            return packageName;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        } else {
            // 0 is PackageManager.PERMISSION_GRANTED.
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) == 0;
        }
    }
}
