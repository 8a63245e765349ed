/*
 * Builds a "USER" action record of log type "ibeacon_act" carrying the OS release, device model,
 * optional external ID, advertising ID and four state flags. The push flag comes from
 * ConnectivityUtil. The location flag combines the manifest's declared permissions with the
 * geoarea start state. The BLE and Wi-Fi flags reflect whether AppStateUtil reports those features
 * as started, not OS permissions or radio state.
 */
package jp.evvetro.android.obfuscated.statistics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;

public final class UserStatistics extends BaseStatistics {

    /**
     * Contextからの統計情報作成を行う。
     * @param context
     */
    public UserStatistics(Context context) {
        super(context);
    }

    /**
     * Checks the permissions the package requests, not those granted. Returns "0" for a null
     * context, a failed package lookup, or no fine or coarse location entry. Returns "2" when
     * either entry is declared, and "3" when one is declared and geoarea is started.
     */
    private static String getLocationPermission(Context context) {
        if (context == null) {
            return "0";
        }

        // GPSの利用許可がマニフェストに記載されている場合はそのアプリは位置情報ありとする
        boolean exist = false;
        String permissionState = "0";

        PackageManager packageManager = context.getPackageManager();
        try {
            // パーミッション取得
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // 内部パーミッション一覧の宣言をチェック
            for (String permission : packageInfo.requestedPermissions) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                        || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                    permissionState = "2";
                    exist = true;
                    // Stops at the first location entry, since either one is enough.
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            //何もしない
        }

        // マニフェストの設定上該当しない場合
        if (!exist) {
            permissionState =  "0";
        } else {
            if (AppStateUtil.isGeoareaStarted(context)) {
                permissionState =  "3";
            }
        }

        return permissionState;
    }

    @Override
    protected final void appendQueryParameters() {
        builder.appendQueryParameter("cp_tccm", getTccm());
        builder.appendQueryParameter("cp_act", "USER");
        // OS
        builder.appendQueryParameter("cp_os", Build.VERSION.RELEASE);
        builder.appendQueryParameter("cp_ter", Build.MODEL);

        // 外部ID
        String exId = ConnectivityUtil.getExternalId(context);
        // ex_id is left out when null or empty, whereas adid is always appended.
        if (!TextUtils.isEmpty(exId)) {
            builder.appendQueryParameter("ex_id", exId);
        }
        // Advertising ID
        builder.appendQueryParameter("adid",getAdvertisingId());

        // PUSH許可状態を追加
        boolean isPushPermit = ConnectivityUtil.isPushPermitted(context);
        String pushState = isPushPermit ? "1" : "0";

        // 位置情報許可状態の送信
        String locationState = getLocationPermission(context);


        // BLEの利用許可状態の送信
        String bleState = (AppStateUtil.isBeaconStarted(context)) ? "1" : "0";

        // Wifiの利用許可状態の送信
        String wifiState = AppStateUtil.isWifiStarted(context) ? "1" : "0";

        // 各種「設定状態」を追加
        builder.appendQueryParameter("cp_rmt_pm", pushState);
        builder.appendQueryParameter("cp_loc_pm", locationState);
        builder.appendQueryParameter("cp_bl_pm", bleState);
        builder.appendQueryParameter("cp_wf_pm", wifiState);

        new StringBuilder("UserStatisticsLogEntity#appendPushAndQup:PushPermission：").append(pushState).append(" LocationPremission：").append(locationState).append(" BluetoothPermission：").append(bleState).append(" WiFiPermission：").append(wifiState);
    }

    @Override
    protected final String getLogType() {
        // This type string differs from the "USER" action value sent in cp_act.
        return "ibeacon_act";
    }
}
