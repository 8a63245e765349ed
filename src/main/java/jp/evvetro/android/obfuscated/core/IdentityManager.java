/*
 * Keeps one shared, lazily created instance that resolves a persistent device ID and loads five
 * credential strings from the pp_common_data preferences. The device ID comes from DeviceIdStore
 * if DeviceIdVerifier accepts it, otherwise from the first line of a per-package text file on
 * external storage, otherwise from a fresh random UUID. The chosen ID is then copied to the other
 * location, or to both for a new UUID. getInstance and getDeviceId serialize on one static lock,
 * and the public credential fields change only when loadCredentials runs.
 */
package jp.evvetro.android.obfuscated.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import jp.evvetro.android.obfuscated.secure.SecureBundle;
import jp.evvetro.android.obfuscated.storage.DeviceIdStore;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.util.DeviceUtil;
import jp.evvetro.android.obfuscated.util.FileUtil;
import jp.evvetro.android.obfuscated.verify.DeviceIdVerifier;

/**
 * 認証情報とデバイスIDを保持するクラス.
 * 認証情報は設定から読み込み、デバイスIDは設定または外部ストレージから解決する.
 */
public final class IdentityManager {

    // アクセスキー
    public String accessKeyId;
    // シークレットキー
    public String secretAccessKey;
    // 有効期限
    public String expiration;
    // トークン
    public String sessionToken;
    // アプリ認証キー
    public String appAuthKey;

    // クライアントコンテキスト
    private Context context;

    /**
     * Null until resolveDeviceId finishes; after that it holds a non-empty value, because the
     * final branch generates a UUID when neither stored ID is usable.
     */
    private String deviceId;

    private static IdentityManager instance;

    private static final Object instanceLock = new Object();

    private static final Integer versionCode = 12100;

    public static Integer getVersionCode() {
        return versionCode;
    }

    /**
     * コンストラクタ.
     *
     * @param context Application Context
     */
    private IdentityManager(Context context) {
        this.context = context;
        loadCredentials();
    }

    /**
     * IdentityManager クラスのインスタンスを返す. まだオブジェクトがない場合は生成します.
     * 既にある場合はコンテキストを差し替えます.
     * @param context  Application のコンテキスト
     * @return IdentityManager クラスのインスタンス
     */
    public static IdentityManager getInstance(Context context) {
        // Later calls swap in the new context without reloading, so credential values written to
        // preferences after the first call are not read here.
        synchronized (instanceLock) {
            if(instance == null){
                instance = new IdentityManager(context);
            }else{
                instance.context = context;
            }
            return instance;
        }
    }

    /**
     * SDK バージョン名を返す.
     * @return SDK バージョン名
     */
    public static String getVersion() {
        return "1.21.00";
    }

    /**
     * デバイスIDを解決し、設定から認証情報を読み込む.
     */
    private void loadCredentials() {
        // The device ID is resolved before the credentials are read; both steps use the context
        // the constructor has just stored.
        resolveDeviceId();
        appAuthKey = PrefsStore.getString(context, "pp_common_data", "app_auth_key");
        accessKeyId = PrefsStore.getString(context, "pp_common_data", "access_key_id");
        secretAccessKey = PrefsStore.getString(context, "pp_common_data", "secret_access_key");
        sessionToken = PrefsStore.getString(context, "pp_common_data", "session_token");
        expiration = PrefsStore.getString(context, "pp_common_data", "expiration");
    }

    /**
     * デバイスIDを取得する
     *
     * @return デバイスID
     */
    public final String getDeviceId() {
        synchronized (instanceLock) {
            // Re-running loadCredentials here also refreshes the five public credential fields,
            // not just the ID.
            if (null == deviceId) {
                // 未解決の場合は再読み込みする
                loadCredentials();

            }
            return deviceId;
        }
    }

    /**
     * デバイスIDを解決し、IDを決定する。
     * 設定の値、外部ストレージの値の順に採用し、どちらも無ければ新規に生成する.
     */
    public final void resolveDeviceId() {
        // DeviceID取得
        SecureBundle secureBundle = new SecureBundle();
        new DeviceIdVerifier();
        String deviceIdPP = DeviceIdStore.load(context);
        // A stored ID the verifier rejects is discarded and cannot win the priority choice below.
        if (!DeviceIdVerifier.verify(context, secureBundle, deviceIdPP)) {
            deviceIdPP = null;
        }

        String deviceIdSD = null;
        // The external file is read only on API 17 and above and only when both storage
        // permissions are granted; otherwise deviceIdSD stays null.
        if (Build.VERSION.SDK_INT >= 17) {
            if (DeviceUtil.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                    && DeviceUtil.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                String ppSdkDirPath = FileUtil.getExternalStoragePath("/ExampleVendor/");
                if (!TextUtils.isEmpty(ppSdkDirPath)) {
                    List<String> infoList = FileUtil.readLines(DeviceUtil.getAppPackageName(context) + "_ppsdk.txt", ppSdkDirPath);
                    if (infoList != null && infoList.size() != 0) {
                        // Only the first line of the file is used as the ID; a missing file, an
                        // empty file or an empty first line leaves deviceIdSD null.
                        if (!TextUtils.isEmpty(infoList.get(0))) {
                            deviceIdSD = infoList.get(0);
                        }
                    }
                }
            }
        }
        if (!DeviceIdVerifier.verify(context, secureBundle, deviceIdSD)) {
            deviceIdSD = null;
        }

        // A verified stored value wins and is mirrored to the external file. A verified external
        // value is copied back into DeviceIdStore. With neither, a new UUID is written to both
        // places.
        if (!TextUtils.isEmpty(deviceIdPP)) {
            deviceId = deviceIdPP;
            saveToStorage(deviceId);
        } else if (!TextUtils.isEmpty(deviceIdSD)) {
            deviceId = deviceIdSD;
            DeviceIdStore.save(context, deviceId);
        } else {
            deviceId = UUID.randomUUID().toString();
            saveToStorage(deviceId);
            DeviceIdStore.save(context, deviceId);
        }
    }

    /**
     * ストレージにデバイスIDを保存する
     * @param deviceId デバイスID
     */
    private void saveToStorage(String deviceId) {
        // Does nothing below API 17, without both storage permissions, or when no external path is
        // returned; the file name matches the one resolveDeviceId reads.
        if(Build.VERSION.SDK_INT >= 17) {
            if (!(DeviceUtil.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                    && DeviceUtil.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE"))) {
                return;
            } else {
                String ppSdkDirPath = FileUtil.getExternalStoragePath("/ExampleVendor/");
                if (TextUtils.isEmpty(ppSdkDirPath)) {
                    return;
                }
                FileUtil.appendLine(context, DeviceUtil.getAppPackageName(context) + "_ppsdk.txt", ppSdkDirPath, deviceId, false);
                FileUtil.readLines(DeviceUtil.getAppPackageName(context) + "_ppsdk.txt", ppSdkDirPath);
            }
        }
    }
}
