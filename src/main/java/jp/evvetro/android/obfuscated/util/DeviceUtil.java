/*
 * Static helpers that report facts about the device and the app: the package name with a sandbox
 * suffix, the OS release as a three-digit number, permission and icon lookups, the advertising id
 * fetched by reflection, and the on/off states of location, Bluetooth and Wi-Fi.
 * getConnectivityStates combines hasPermission with LocationUtil.isLocationEnabled. On API 23 and
 * later it reports all three states as off unless fine location is granted and location is
 * switched on. saveSdkVersion writes the current SDK version string into the shared preference
 * store under a fixed file name and key. The class itself holds no state.
 */
package jp.evvetro.android.obfuscated.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;

public final class DeviceUtil {

    /**
     * アプリのパッケージ名を返す。（sandbox/product）<br>
     *　{パッケージ名}.sandbox : Sandbox版 <br>
     * {パッケージ名} : Product版 <br>
     * @param context the application context
     * @return パッケージ名（sandbox/product）
     */
    public static String getAppPackageName(final Context context) {
        // Stays empty when context is null, so callers get "" rather than null.
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();

            // For a package "a.b" in a sandbox build the result is "a.b.sandbox"; otherwise the
            // package name is returned unchanged.
            if (AppMetaFlags.isSandbox(context)) {
                packageName = packageName + ".sandbox";
            }
        }
        return packageName;
    }

    /**
     * Android 4.4.3との比較
     * @return true: 4.4.3以降, false: 4.4.3未満
     */
    public static boolean isOsVersionAtLeast443() throws Exception {
        // Compares against the encoding used by getOsVersionCode, where "4.4.3" becomes 443 and
        // "4.4" becomes 440, so 4.4 returns false.
        int curOsVersionCode = getOsVersionCode();
        return (curOsVersionCode >= 443);
    }

    /**
     * 指定のパーミッションが付与されているかを確認する
     * @param context コンテキスト
     * @param strPermission パーミッション
     * @return true: 付与されている
     */
    public static boolean hasPermission(final Context context, final String strPermission) {
        // A null context counts as not granted.
        if (null == context) {
            return false;
        }
        // Asks the PackageManager about this app's own package name rather than about the calling
        // process.
        int result = context.getPackageManager().checkPermission(strPermission,
            context.getPackageName());
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 端末のOSバージョンコードを取得する
     *
     * @return int OSバージョンコード
     */
    public static int getOsVersionCode() {
        int result = 0;
        // String.split never returns null, so the check below only guards an array with no parts,
        // as from a release string made only of dots.
        String[] verstionArray = Build.VERSION.RELEASE.split("\\.");
        if (verstionArray == null || verstionArray.length == 0) {
            return result;
        }

        String version = "0";

        // Joins up to three dot-separated parts and pads the result to three digits: "5" → "500",
        // "4.4" → "440", "4.4.3" → "443", "10" → "1000". Four or more parts leave version as "0",
        // which gives 0.
        if (1 == verstionArray.length) {
            // 桁が足りないので、”00”を補完する
            version = verstionArray[0] + "00";
        } else if (2 == verstionArray.length) {
            // 桁が足りないので、”0”を補完する
            version = verstionArray[0] + verstionArray[1] + "0";
        } else if (3 == verstionArray.length) {
            version = verstionArray[0] + verstionArray[1] + verstionArray[2];
        }

        // A part that is not all digits makes parsing fail, and the result stays 0.
        try {
            result = Integer.valueOf(version);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * アプリのアイコン画像のリソースIDを取得
     *
     * @param context コンテキスト
     * @return リソースID
     */
    public static int getAppIconResId(final Context context) {
        int resId = 0;
        if (context != null) {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo pi;
            try {
                // Flag 0 requests only basic package info. Any failure in the lookup leaves resId
                // at 0.
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                resId = pi.applicationInfo.icon;
            } catch (final PackageManager.NameNotFoundException e) {
                e.getMessage();
            } catch (final Exception e) {
                e.getMessage();
            }
        }
        return resId;
    }

    /**
     * GoogleAdvertissingIDを取得
     * @param context コンテキスト
     * @return 取得したGoogleAdvertissingID(失敗時は、””)
     */
     public static String getAdvertisingId(final Context context) {
        String strId = "";

        try {
            // The advertising id client is resolved by name at run time. If the class is absent,
            // ClassNotFoundException is caught below and "" is returned.
            Class<?> adInfo = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            if (null == adInfo) {
                return strId;
            }
            Method getAdv = adInfo.getMethod("getAdvertisingIdInfo", Context.class);
            // getAdvertisingIdInfo is static, so invoke receives null as its target and the
            // application context as its argument. A null context throws NullPointerException
            // here, which the generic handler catches.
            Object advInfo = getAdv.invoke(null, context.getApplicationContext());
            if (null == advInfo) {
                return strId;
            }
            Method getId = advInfo.getClass().getMethod("getId");
            // getId is also called by reflection on the returned info object, and its result can
            // be null.
            strId = ((String) getId.invoke(advInfo));
        } catch (IllegalStateException e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
            StringBuilder log = new StringBuilder();
            log.append("IllegalStateException:").append(e.toString());
        } catch (ClassNotFoundException e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
            StringBuilder log = new StringBuilder();
            log.append("ClassNotFoundException:").append(e.toString());
        } catch (NoSuchMethodException e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
            StringBuilder log = new StringBuilder();
            log.append("NoSuchMethodException:").append(e.toString());
        } catch (IllegalArgumentException e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
            StringBuilder log = new StringBuilder();
            log.append("IllegalArgumentException:").append(e.toString());
        } catch (IllegalAccessException e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
            StringBuilder log = new StringBuilder();
            log.append("IllegalAccessException:").append(e.toString());
        } catch (InvocationTargetException e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
            StringBuilder log = new StringBuilder();
            log.append("InvocationTargetException:").append(e.toString());
        } catch (Exception e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
            StringBuilder log = new StringBuilder();
            log.append("Exception:").append(e.toString());
        }

        return strId;
    }

    /**
     * GPS/Bluetooth/WiFiの設定状態を判定
     * @param context コンテキスト
     * @return GPS/Bluetooth/WiFiの順で配列にまとめる
     */
    public static boolean[] getConnectivityStates(final Context context) {
        // The GPS flag reflects whether location services are switched on, not GPS alone.
        boolean gpsStatus = LocationUtil.isLocationEnabled(context);

        // BLUETOOTH_ADMIN + BLUETOOTH が必要
        boolean btStatus = false;
        // Bluetooth is queried only when both permissions are granted; otherwise its flag stays
        // false.
        if (hasPermission(context, Manifest.permission.BLUETOOTH_ADMIN)
                && hasPermission(context, Manifest.permission.BLUETOOTH)) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    btStatus = adapter.isEnabled();
                }
            } catch (Exception e) {
                // ignore
            }
        }

        // ACCESS_WIFI_STATE + CHANGE_WIFI_STATE が必要
        boolean wifiStatus = false;
        // Wi-Fi is queried only when both Wi-Fi permissions are granted.
        if (hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                && hasPermission(context, Manifest.permission.CHANGE_WIFI_STATE)) {
            Context localContext = context.getApplicationContext();
            WifiManager manager = (WifiManager) localContext.getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                try {
                    wifiStatus = manager.isWifiEnabled();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // On API 23 and later, a false from either the fine-location check or the location switch
        // forces all three flags to false. For example, Wi-Fi on with location off yields {false,
        // false, false}.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // ACCESS_FINE_LOCATION パーミッションチェック
            boolean isFineLocated = false;
            try {
                isFineLocated = ContextCompat.checkSelfPermission(context, Manifest.permission
                        .ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            if (!isFineLocated || !gpsStatus) {
                btStatus = false;
                wifiStatus = false;
                gpsStatus = false;
            }
        }
        // The order is fixed: index 0 is location, 1 is Bluetooth, 2 is Wi-Fi.
        return new boolean[]{gpsStatus, btStatus, wifiStatus};
    }

    /**
     * SDKバージョンを保存
     * @param context コンテキスト
     */
    public static void saveSdkVersion(Context context) {
        String newVersion = IdentityManager.getVersion();
        String currentVersion = PrefsStore.getString(context, "pp_common_data",
                "jp.evvetro.ppsdkversion");
        // Writes only when the stored value is empty or differs, so an unchanged version causes no
        // write.
        if (TextUtils.isEmpty(currentVersion) || !newVersion.equals(currentVersion)) {
            PrefsStore.putString(context, "pp_common_data",
                    "jp.evvetro.ppsdkversion", newVersion);
        }
    }
}
