/*
 * Singleton android.bluetooth.le ScanCallback that BluetoothHelper uses for OS version codes of
 * 500 and above. A start method stores the Context, builds balanced-mode ScanSettings and calls
 * startScanning, which builds ScanFilters from the stored beacon data and registers this callback
 * only when at least one filter exists. Results go to the beacon handler thread and, unless the
 * beacon limit is reached, their raw record bytes and RSSI go to BeaconScanTasks. Failures go to
 * the main thread and are logged, and an already-started failure triggers startScan again. The
 * Context field is shared by all of these and is cleared by stopScan.
 */
package jp.evvetro.android.obfuscated.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.evvetro.android.obfuscated.area.AreaManager;
import jp.evvetro.android.obfuscated.beacon.BeaconDataAccess;
import jp.evvetro.android.obfuscated.beacon.BeaconDataStore;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.model.BeaconData;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.ScanFilterFactory;
import jp.evvetro.android.tasks.AppConfigManager;
import jp.evvetro.android.tasks.BeaconScanTasks;
import jp.evvetro.android.tasks.HandlerThreadManager;

/**
 * LeScanCallbackの代わりにScanCallbackを使うBeaconスキャンコールバック
 */
public final class BeaconScanCallback extends ScanCallback {

    /**
     * Set by both start methods, cleared by stopScan, and read by startScanning and by queued
     * Runnables; when it is null, results and restarts are dropped.
     */
    private Context context;
    private static BeaconScanCallback instance;

    private BeaconScanCallback() {
    }

    /**
     * Instance取得
     *
     * @return BeaconScanCallback
     */
    public static synchronized BeaconScanCallback getInstance() {
        if (instance == null) {
            instance = new BeaconScanCallback();
        }
        return instance;
    }

    /**
     * Beaconスキャンの開始
     *
     * @param context Context
     */
    public void startScan(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;

        new BluetoothHelper();
        // Unlike startScanWithPermission, this path gets the adapter itself and makes no location
        // permission check.
        BluetoothAdapter adapter = BluetoothHelper.getAdapter(this.context);
        if (adapter == null) {
            return;
        }

        BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            // Stopping first lets this restart a scan the scanner may already hold for this
            // callback, which is the path onScanFailed takes on an already-started error.
            bluetoothLeScanner.stopScan(this);
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
            if (settings == null) {
                return;
            }
            startScanning(bluetoothLeScanner, settings);
        }
    }

    /**
     * Beaconスキャンの停止
     *
     * @param bluetoothAdapter BluetoothAdapter
     */
    public boolean stopScan(BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter == null) {
            return false;
        }
        boolean result = false;

        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(this);
            result = true;
        }
        // Cleared even when no scanner is available, so pending Runnables drop their results;
        // false then means only that no scanner was asked to stop.
        context = null;

        return result;
    }

    /**
     * Beaconスキャンの開始(パーミッションチェック付き)
     *
     * @param context  Context
     * @param adapter BluetoothAdapter
     * @return true - スキャンが開始された場合, false - スキャンが実行されなかった場合
     */
    public boolean startScanWithPermission(Context context, BluetoothAdapter adapter) {
        if (context == null || adapter == null) {
            return false;
        }
        this.context = context;
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
        BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();

        // On Android M and above, a missing ACCESS_FINE_LOCATION returns false before the scanner
        // is used; the Context stored above stays set even then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionResult
                    = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        // getBluetoothLeScanner returns null when the adapter cannot provide a scanner, for
        // example while Bluetooth is off.
        if (bluetoothLeScanner == null || settings == null) {
            return false;
        }

        startScanning(bluetoothLeScanner, settings);
        // True even when startScanning registers nothing because no filter could be built.
        return true;
    }

    /**
     * Builds a default filter when BeaconDataStore reports any records, then one UUID filter for
     * each distinct beaconUuid from BeaconDataAccess. titleList skips duplicate strings, and a
     * string that UUID.fromString rejects is caught and adds no filter. For example, a nonzero
     * count and records with UUIDs A, A and an invalid B give two filters: the default one and one
     * for A. With an empty list the method returns without starting a scan.
     */
    private void startScanning(BluetoothLeScanner scanner, ScanSettings settings) {
        List<ScanFilter> scanFilters = new ArrayList<>();
        if (BeaconDataStore.countBeaconData(context) > 0) {
            //デフォルトのスキャンフィルタ
            ScanFilter defaultScanFilter = ScanFilterFactory.createDefaultFilter();
            scanFilters.add(defaultScanFilter);
        }

        List<BeaconData> dataList = BeaconDataAccess.getAllBeaconData(context);
        if (dataList != null && !dataList.isEmpty()) {
            List<String> titleList = new ArrayList<>();
            UUID uuid;
            for (BeaconData data : dataList) {
                try {
                    if (titleList.contains(data.beaconUuid)) {
                        continue;
                    }
                    uuid = UUID.fromString(data.beaconUuid);
                    ScanFilter scanFilter = ScanFilterFactory.createUuidFilter(uuid);
                    scanFilters.add(scanFilter); //フィルタをあらかじめ定義しておく
                    titleList.add(data.beaconUuid);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        }

        if (scanFilters.isEmpty()) {
            return;
        }

        //パーミッションのreturn値無視警告が出るが問題はない
        scanner.startScan(scanFilters, settings, this);
    }

    @Override
    public void onScanFailed(final int errorCode) {
        super.onScanFailed(errorCode);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String errorMsg;
                    // Codes 1 to 4 match ScanCallback's SCAN_FAILED_ALREADY_STARTED,
                    // APPLICATION_REGISTRATION_FAILED, INTERNAL_ERROR and FEATURE_UNSUPPORTED; any
                    // other value gets a generic message that includes the code.
                    switch (errorCode) {
                        case 1:
                            // Code 1 is not logged; startScan is called with the current Context
                            // instead, which stops this callback on the scanner and starts it
                            // again, or returns at once if stopScan has cleared the Context.
                            errorMsg = "Already started bluetooth.";
                            //再度スキャン開始
                            startScan(context);
                            break;
                        case 2:
                            errorMsg = "Bluetooth service start failure.";
                            break;
                        case 3:
                            errorMsg = "Bluetooth service internal error occurrence.";
                            break;
                        case 4:
                            errorMsg = "Unsupported bluetooth scan service.";
                            break;
                        default:
                            errorMsg = "ErrorCode:" + errorCode + ", Failed BLE Start";
                            break;
                    }

                    if (errorCode != 1) {
                        ErrorLogger.log(context, ExceptionFormatter.formatMessage(null, errorMsg));
                    }

                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("[PPBeaconScanCallBack][onScanFailed] : ");
                    sb.append(e.getMessage());
                    ErrorLogger.log(context, ExceptionFormatter.formatMessage(null, sb.toString()));
                }
            }
        };

        // Failure handling runs on the main thread, whereas results are handled on the beacon
        // thread.
        HandlerThreadManager.getInstance(context).runOnMainThread(runnable);
    }

    @Override
    public void onScanResult(int callbackType, final ScanResult result) {
        super.onScanResult(callbackType, result);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Read once at run time, so a stopScan after the result arrived causes it to be
                // dropped.
                final Context context = BeaconScanCallback.this.context;
                try {
                    // Nothing is done when the Context, the result or its ScanRecord is null.
                    if (context != null && result != null) {
                        ScanRecord scanRecord = result.getScanRecord();
                        if (scanRecord != null) {
                            AppConfigManager configManager = AppConfigManager.getInstance(context);
                            // At the limit no advertisement is passed on; handleLimitReached runs
                            // only when AppStateUtil allows it.
                            if (configManager.isBeaconLimitReached()) {
                                if (AppStateUtil.shouldHandleLimit(context)) {
                                    AreaManager.getInstance().handleLimitReached(context);
                                }
                                return;
                            }
                            // The full raw advertisement bytes are passed, the same form
                            // BeaconLeScanCallback forwards, so BeaconScanTasks handles both scan
                            // paths alike.
                            byte[] data = scanRecord.getBytes();
                            int rssi = result.getRssi();
                            BeaconScanTasks.onAdvertisementReceived(context, data, rssi);
                        }
                    }
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("[PPBeaconScanCallBack][onScanResult] : ");
                    sb.append(e.getMessage());
                    ErrorLogger.log(context, ExceptionFormatter.formatMessage(null, sb.toString()));
                }
            }
        };

        try {
            // Errors while dispatching to the beacon thread are logged rather than thrown into the
            // Bluetooth callback.
            HandlerThreadManager.getInstance(context).runOnBeaconThread(runnable);
        } catch (Exception e) {
            ErrorLogger.log(context, ExceptionFormatter.format(e));
        }
    }
}
