package jp.evvetro.android.obfuscated.identity;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import jp.evvetro.android.obfuscated.loghistory.ErrorLogSetting;
import jp.evvetro.android.obfuscated.loghistory.SettingsIdSource;
import jp.evvetro.android.obfuscated.secure.SecureBundle;
import jp.evvetro.android.obfuscated.util.FileUtil;
import jp.evvetro.android.obfuscated.util.StringHasher;
import jp.evvetro.android.obfuscated.verify.DeviceIdVerifier;

/**
 * Resolves one device id per process. A copy in shared external storage wins over the stored
 * setting, which wins over a fresh random UUID.
 */
public final class DeviceIdentity {
    private static String deviceId = null;

    public static String getDeviceId(Context context) throws Exception {
        // Cached after the first call, so later calls skip all storage access.
        if (deviceId != null) {
            return deviceId;
        } else {
            ErrorLogSetting setting = new ErrorLogSetting(context);
            String storedId = setting.get();
            // The assignment inside the condition keeps the hashed stored value. A new UUID is
            // used only when nothing is stored or the hash is empty.
            if (storedId == null || TextUtils.isEmpty(deviceId = StringHasher.hash(storedId))) {
                deviceId = UUID.randomUUID().toString();
            }

            String directory;
            String fileName;
            if (Build.VERSION.SDK_INT >= 17
                    && AppPackage.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                    && AppPackage.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                directory = null;
                // The shared path is used only on emulated storage. Otherwise directory stays null
                // and the file step is skipped.
                if (Environment.isExternalStorageEmulated()) {
                    directory = Environment.getExternalStorageDirectory().getPath() + "/EvveTro/";
                }

                if (!TextUtils.isEmpty(directory)) {
                    fileName = AppPackage.getAppPackageName(context) + "_ppsdk.txt";
                    List<String> lines = FileUtil.readLines(fileName, directory);
                    // A missing or blank file is seeded with the current id, but only when
                    // validation passes. A different first line replaces the local id.
                    if (lines == null || lines.size() == 0 || TextUtils.isEmpty(lines.get(0))) {
                        SecureBundle config = new SecureBundle();
                        new DeviceIdVerifier();
                        if (DeviceIdVerifier.verify(context, config, deviceId)) {
                            FileUtil.appendLine(context, AppPackage.getAppPackageName(context) + "_ppsdk.txt", directory, deviceId, false);
                        }
                    } else if (!deviceId.equals(lines.get(0))) {
                        deviceId = lines.get(0);
                    }
                }
            }

            // The stored copy has its first hex digit shifted by 7 (mod 16)
            setting.set(Integer.toHexString(Integer.parseInt(deviceId.substring(0, 1), 16) + 7 & 0xf) + deviceId.substring(1));
            return deviceId;
        }
    }

    /**
     * Returns null instead of throwing when the source fails or yields an empty id.
     */
    public static String getHashedDeviceId(Context context) throws Exception {
        SettingsIdSource source = new SettingsIdSource(context);

        String id;
        try {
            id = source.get();
        } catch (Exception e) {
            return null;
        }

        return TextUtils.isEmpty(id) ? null : StringHasher.hash(id);
    }
}
