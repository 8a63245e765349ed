package jp.evvetro.android.obfuscated.core;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage figures of the device's data partition, in bytes, for the error log.
 */
public final class SystemInfo {
    private SystemInfo() {
    }

    public static long getTotalStorageCapacity() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getFreeStorageCapacity() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
