/*
 * Singleton BluetoothAdapter.LeScanCallback that BluetoothHelper uses for OS version codes 443 to
 * 499. startScan stores the Context and registers this object with the adapter, and stopScan
 * unregisters it and clears the Context. Each advertisement is wrapped in a Runnable and sent to
 * the beacon handler thread. That Runnable reads the Context again and, unless the beacon limit is
 * reached, passes the raw scan record and RSSI to BeaconScanTasks.
 */
package jp.evvetro.android.obfuscated.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import jp.evvetro.android.obfuscated.area.AreaManager;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.tasks.AppConfigManager;
import jp.evvetro.android.tasks.BeaconScanTasks;
import jp.evvetro.android.tasks.HandlerThreadManager;

/**
 * LeScanCallback専有型Beaconスキャンコールバック
 */
public final class BeaconLeScanCallback implements BluetoothAdapter.LeScanCallback {

    /**
     * Volatile because startScan and stopScan write it on the caller's thread while Runnables read
     * it on the beacon thread; it is null before startScan and after stopScan, and queued results
     * are then dropped.
     */
    private volatile Context context;
    private static BeaconLeScanCallback instance;

    private BeaconLeScanCallback() {
    }

    /**
     * Instance取得
     *
     * @return BeaconLeScanCallback
     */
    public static synchronized BeaconLeScanCallback getInstance() {
        if (instance == null) {
            instance = new BeaconLeScanCallback();
        }
        return instance;
    }

    /**
     * Beaconスキャンの開始
     *
     * @param context Context
     * @param adapter BluetoothAdapter
     * @return true - スキャンが開始された場合, false - スキャンが実行されなかった場合
     */
    public boolean startScan(Context context, BluetoothAdapter adapter) {
        if (context == null || adapter == null) {
            return false;
        }
        this.context = context;
        // A null UUID array means no service filter, so every LE advertisement reaches onLeScan;
        // true is returned whatever startLeScan reports.
        adapter.startLeScan(null, this);
        return true;
    }

    /**
     * Beaconスキャンの停止
     *
     * @param adapter BluetoothAdapter
     */
    public void stopScan(BluetoothAdapter adapter) {
        try {
            // A NullPointerException, such as from a null adapter, is swallowed so that the
            // Context below is still cleared.
            adapter.stopLeScan(this);
        } catch (NullPointerException ignored) {
        }
        context = null;
    }

    @Override
    public void onLeScan(BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Read once when the Runnable runs, not when the result arrived, so a stopScan in
                // between causes this result to be dropped.
                final Context context = BeaconLeScanCallback.this.context;
                try {
                    if (context == null) {
                        return;
                    }

                    AppConfigManager configManager = AppConfigManager.getInstance(context);
                    // Once the limit is reached no advertisement is passed on; handleLimitReached
                    // runs only when AppStateUtil allows it, and the result is dropped either way.
                    if (configManager.isBeaconLimitReached()) {
                        if (AppStateUtil.shouldHandleLimit(context)) {
                            AreaManager.getInstance().handleLimitReached(context);
                        }
                        return;
                    }
                    BeaconScanTasks.onAdvertisementReceived(context, scanRecord, rssi);
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("[PPBeaconLeScanCallBack][onLeScan] : ");
                    sb.append(e.getMessage());
                    ErrorLogger.log(context, ExceptionFormatter.format(e));
                }
            }
        };

        try {
            // Looked up with the field Context, which may already be null after stopScan; any
            // exception is logged rather than thrown back into the Bluetooth callback.
            HandlerThreadManager.getInstance(context).runOnBeaconThread(runnable);
        } catch (Exception e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
        }
    }
}
