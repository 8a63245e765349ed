/*
 * Entry points for starting, stopping, refreshing and restarting beacon scans, picking a callback
 * by DeviceUtil.getOsVersionCode: 500 and above uses BeaconScanCallback, 443 to 499 uses
 * BeaconLeScanCallback, and lower codes start nothing. Each public method checks the Context and
 * whether the adapter is enabled; when Bluetooth is off it flushes BeaconScanTasks sessions and
 * cancels ScanScheduler instead. For codes below 500, ScanScheduler also times the scans, with
 * intervals read from ConnectivityUtil and parsed by DateFormatter, falling back to 0 when that
 * fails.
 */
package jp.evvetro.android.obfuscated.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;
import jp.evvetro.android.obfuscated.schedule.ScanScheduler;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.DeviceUtil;
import jp.evvetro.android.tasks.BeaconScanTasks;

/**
 * Holds no state; the public scan methods are instance methods, while the version-dispatch helpers
 * are static.
 */
public final class BluetoothHelper {

    public static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }

    private static boolean startScanByOsVersion(Context context, BluetoothAdapter adapter) {
        if (context == null) {
            return false;
        }

        boolean result = false;

        int osVersion = DeviceUtil.getOsVersionCode();

        //OSバージョン別でのスキャンを開始
        if (osVersion >= 500) {
            result = BeaconScanCallback.getInstance().startScanWithPermission(context, adapter);
        } else if (osVersion >= 443
                && osVersion < 500) {
            result = BeaconLeScanCallback.getInstance().startScan(context, adapter);
        }

        return result;
    }

    private static boolean stopScanByOsVersion(Context context, BluetoothAdapter adapter) {
        if (context == null) {
            return false;
        }

        boolean result = false;

        int osVersion = DeviceUtil.getOsVersionCode();

        if (osVersion >= 500) {
            result = BeaconScanCallback.getInstance().stopScan(adapter);
        } else if (osVersion >= 443
                && osVersion < 500) {
            // BeaconLeScanCallback.stopScan returns nothing, so this branch reports true.
            BeaconLeScanCallback.getInstance().stopScan(adapter);
            result = true;
        }

        return result;
    }

    /**
     * Beaconスキャンの開始
     *
     * @param context Context
     * @return true - スキャンが開始された場合, false - スキャンが実行されなかった場合
     */
    public boolean startScanning(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // Devices without BLE support return false before any adapter lookup.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }

        //BluetoothAdapterの取得
        BluetoothAdapter bluetoothAdapter = BluetoothHelper.getAdapter(context);

        //端末のBluetoothがOFFの場合はスキャンしない
        if (!bluetoothAdapter.isEnabled()) {
            // With Bluetooth off, sessions are flushed and scheduled scans are cancelled rather
            // than started.
            BeaconScanTasks.flushSessions(context);
            ScanScheduler.getInstance().cancel(context);
            return false;
        }

        boolean result = false;

        // The schedule is set before the scan is attempted, so it stays set even if
        // startScanByOsVersion then returns false.
        if (DeviceUtil.getOsVersionCode() < 500) {
            long interval;

            try {
                String confInterval = ConnectivityUtil.getScanInterval(context);
                interval = DateFormatter.parse(confInterval);
            } catch (Exception e) {
                // An interval that cannot be read or parsed falls back to 0, which is passed to
                // the scheduler unchanged.
                interval = 0;

                e.getLocalizedMessage();
            }
            ScanScheduler.getInstance().scheduleAfterStart(context, interval);
        }

        result = startScanByOsVersion(context, bluetoothAdapter);

        return result;
    }

    /**
     * Beaconスキャンの停止
     *
     * @param context Context
     * @return true - スキャンが停止した場合, false - スキャンが実行されなかった場合
     */
    public boolean stopScanning(Context context) {
        if (context == null) {
            return false;
        }

        // Done before the adapter check, so sessions are flushed and the schedule is cancelled
        // even when Bluetooth is off and false is returned.
        BeaconScanTasks.flushSessions(context);
        ScanScheduler.getInstance().cancel(context);

        //BluetoothAdapterの取得
        BluetoothAdapter bluetoothAdapter = BluetoothHelper.getAdapter(context);

        if (!bluetoothAdapter.isEnabled()) {
            return false;
        }

        boolean result = false;
        result = stopScanByOsVersion(context, bluetoothAdapter);
        return result;
    }

    /**
     * Beaconの再スキャンの再開
     *
     * @param context Context
     */
    public void refreshScan(Context context) {
        if (context == null) {
            return;
        }

        //BluetoothAdapterの取得
        BluetoothAdapter bluetoothAdapter = BluetoothHelper.getAdapter(context);

        if (!bluetoothAdapter.isEnabled()) {
            BeaconScanTasks.flushSessions(context);
            ScanScheduler.getInstance().cancel(context);
            return;
        }

        boolean startResult = startScanByOsVersion(context, bluetoothAdapter);

        //再開に成功した場合、スケジュール修正のために再設定
        if (startResult && DeviceUtil.getOsVersionCode() < 500) {
            long interval;
            try {
                String confInterval = ConnectivityUtil.getScanInterval(context);
                interval = DateFormatter.parse(confInterval);
            } catch (Exception e) {
                interval = 0;

                e.getLocalizedMessage();
            }
            ScanScheduler.getInstance().scheduleAfterStart(context, interval);
        }
    }

    /**
     * Beaconの再スキャン(指定Interval後)
     *
     * @param context Context
     */
    public void restartScanWithInterval(Context context) {
        if (context == null) {
            return;
        }

        //BluetoothAdapterの取得
        BluetoothAdapter bluetoothAdapter = BluetoothHelper.getAdapter(context);

        if (!bluetoothAdapter.isEnabled()) {
            BeaconScanTasks.flushSessions(context);
            ScanScheduler.getInstance().cancel(context);
            return;
        }

        boolean startResult = false;
        //スキャンを停止する
        startResult = stopScanByOsVersion(context, bluetoothAdapter);

        // Nothing else happens if stopping failed, for example when there is no LE scanner or the
        // code is below 443.
        if (!startResult) {
            return;
        }

        if (DeviceUtil.getOsVersionCode() < 500) {
            long interval;
            try {
                // Uses the restart interval rather than the scan interval, and schedules relative
                // to the stop through scheduleAfterStop.
                String confInterval = ConnectivityUtil.getRestartInterval(context);
                interval = DateFormatter.parse(confInterval);
            } catch (Exception e) {
                interval = 0;

                e.getLocalizedMessage();
            }
            ScanScheduler.getInstance().scheduleAfterStop(context, interval);
        }

        // Sessions are refreshed after every successful stop, whatever the OS code.
        BeaconScanTasks.refreshSessions(context);
    }
}
