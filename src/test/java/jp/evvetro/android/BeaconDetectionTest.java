package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static jp.evvetro.android.SdkJobsTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.evvetro.android.obfuscated.beacon.BeaconDataAccess;
import jp.evvetro.android.obfuscated.beacon.BeaconDataStore;
import jp.evvetro.android.obfuscated.beacon.LocationDataStore;
import jp.evvetro.android.obfuscated.beacon.ProfileDataStore;
import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.manager.S3Manager;
import jp.evvetro.android.obfuscated.model.ErrorLogItem;
import jp.evvetro.android.schedule.ScheduleManager;
import jp.evvetro.android.tasks.BeaconScanTasks;
import jp.evvetro.android.tasks.PPSdkApiReceiver;
import stubs.sdk.SdkStubServer;

/**
 * S5: beacon detection from startBeaconDetection through the BLE scan callback to visits, tag
 * sessions, ppbeaconauth, the visit logs and the app's PPSdkApiReceiver. Robolectric's Bluetooth
 * shadows play the device, the SDK stand-in the servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconDetectionTest {
    private static final String APP_KEY = "YOUR_PP_APP_ID";
    private static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkStubServer server;
    private final List<PPiBeaconVisit> visits = new ArrayList<>();
    private final Map<String, PPiBeaconVisit> byEvent = new HashMap<>();
    private final List<PPiBeaconTagVisit> tagVisits = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new SdkStubServer(0);
        server.start();
        server.pointSdkHere();
        IdentityManager identity = IdentityManager.getInstance(app);
        identity.appAuthKey = identity.accessKeyId = identity.secretAccessKey = identity.sessionToken = identity.expiration = null;
        ProfileDataStore.clearProfileData(app);
        BeaconDataStore.clearBeaconData(app);
        BeaconDataAccess.deleteAllBeaconData(app);
        // A new process: no PP beacon payloads cached from earlier scans, jobs scheduled anew.
        ReflectionHelpers.setStaticField(BeaconScanTasks.class, "entryCache", null);
        ReflectionHelpers.setStaticField(ScheduleManager.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetooth(app, true);

        SdkJobsTestBase.startSdk(app);

        PPSdkApiReceiver receiver = new PPSdkApiReceiver() {
            @Override
            public void onBeaconArrive(Context context, PPiBeaconVisit visit) {
                record("arrive", visit);
            }

            @Override
            public void onBeaconSighting(Context context, PPiBeaconVisit visit) {
                record("sighting", visit);
            }

            @Override
            public void onBeaconDepart(Context context, PPiBeaconVisit visit) {
                record("depart", visit);
            }

            @Override
            public void onBeaconTagArrive(Context context, PPiBeaconTagVisit visit) {
                tagVisits.add(visit);
                events.add("tag_arrive " + visit.getPPiBeaconTag().getTagId());
            }

            @Override
            public void onBeaconTagDepart(Context context, PPiBeaconTagVisit visit) {
                tagVisits.add(visit);
                events.add("tag_depart " + visit.getPPiBeaconTag().getTagId());
            }
        };
        IntentFilter filter = new IntentFilter("jp.evvetro.android.BEACON");
        filter.addAction("jp.evvetro.android.BEACON_TAG");
        app.registerReceiver(receiver, filter);
    }

    private void record(String event, PPiBeaconVisit visit) {
        visits.add(visit);
        byEvent.put(event + " " + visit.getPPiBeacon().getBeaconID(), visit);
        events.add(event + " " + visit.getPPiBeacon().getBeaconID());
    }

    @After
    public void tearDown() {
        PPSDKManager.serviceStop(app);
        server.stop();
        System.clearProperty(SdkStubServer.API_URL_PROPERTY);
        System.clearProperty(SdkStubServer.S3_URL_PROPERTY);
    }

    @Test
    public void scannedBeaconsArriveAreSightedAndDepartWithTheirTagsAndLogs() throws Exception {
        syncLists();
        assertTrue(PPSDKManager.isBeaconStarted(app));
        ScanCallback callback = scanCallback();

        // A known iBeacon: a packet below the config's arrive threshold (-80) is no arrival; then
        // arrival with its tag, then a sighting in the same session.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(iBeaconPacket(UUID, 100, 1), -95));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(iBeaconPacket(UUID, 100, 1), -60));
        await(() -> events.contains("tag_arrive T101"));
        assertEquals(-60, byEvent.get("arrive " + UUID + "_100_1").getRssi());
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(iBeaconPacket(UUID, 100, 1), -62));
        await(() -> events.contains("sighting " + UUID + "_100_1"));
        assertEquals("arrive " + UUID + "_100_1", events.get(0));
        assertEquals(visits.get(0).getBeaconSessionID(), visits.get(visits.size() - 1).getBeaconSessionID());

        // A PP beacon whose payload unmasks with its hashkey: the first packet caches the battery
        // level, the next one makes the visit.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(ppBeaconPacket("6b3a55e0261b0304", "a1b2c3d4e5f60718", 87), -70));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(ppBeaconPacket("6b3a55e0261b0304", "a1b2c3d4e5f60718", 87), -70));
        await(() -> events.contains("arrive PP0001") && events.contains("tag_arrive T201"));
        assertEquals("87", ((PPPPBeacon) byEvent.get("arrive PP0001").getPPiBeacon()).getBatteryStr());
        assertEquals(0, server.calls("ppbeaconauth"));

        // The visits are logged for upload.
        List<ErrorLogItem> logs = LocationDataStore.getLocationList(app);
        assertTrue(containsLog(logs, "cp_act=arrive&beacon_id=" + UUID + "_100_1&"));
        assertTrue(containsLog(logs, "cp_act=tag_arrive&tag_id=T101&"));
        assertTrue(containsLog(logs, "cp_act=arrive&beacon_id=PP0001&"));

        // Stopping the detection ends the open visits and their tag sessions.
        PPSDKManager.stopBeaconDetection(app);
        await(() -> events.contains("depart PP0001") && events.contains("depart " + UUID + "_100_1")
                && events.contains("tag_depart T101") && events.contains("tag_depart T201"));
        assertFalse(PPSDKManager.isBeaconStarted(app));
        assertTrue(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // The offline batch job 3586 leaves the scan off while the app has it stopped.
        SdkJobsTestBase.runJob(app, 3586);
        assertTrue(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void aPpBeaconWithoutItsKeysIsAuthenticatedAtTheServer() throws Exception {
        // The list knows the beacon's device key only; ppbeaconauth names it and gives its keys.
        server.putObject("manager_v2/app_key/" + APP_KEY + "/beacon/ppbeacon_list.json.gz", "{\"status_code\":2000,"
                + "\"created\":\"2026-12-03 09:00:00\",\"tags\":[{\"id\":\"T201\",\"name\":\"Checkout\"}],\"data\":[{\"product_no\":\"PP0001\","
                + "\"name\":\"Store 1 checkout\",\"latitude\":\"35.68\",\"longitude\":\"139.76\",\"property\":\"\",\"beaconkey\":\"0102030405060708\","
                + "\"hashkey\":\"\",\"beacon_date\":null,\"server_date\":null,\"beacon_tags\":[\"T201\"]}]}");
        syncLists();

        scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(ppBeaconPacket("0102030405060708", "x", 50), -65));
        await(() -> events.contains("arrive PP0001"));
        assertEquals(1, server.calls("ppbeaconauth"));
        // The answer's dates are kept with the stored beacon.
        assertNotNull(BeaconDataStore.getBeaconData(app, "PP0001").serverDate);
    }

    @Test
    public void aVisitUnseenForTheDepartDecisionTimeDepartsAndTheNextSightingArrivesAnew() throws Exception {
        server.putObject("manager_v2/app_key/" + APP_KEY + "/app_config.json.gz", "{\"status_code\":2000,"
                + "\"created\":\"2026-12-02 09:00:00\",\"beacon_depart_decision\":1,\"wifi_stop\":true,\"s3_list_update_interval\":3600}");
        syncLists();
        ScanCallback callback = scanCallback();
        String beacon = UUID + "_100_2";

        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(iBeaconPacket(UUID, 100, 2), -60));
        await(() -> events.contains("arrive " + beacon));
        Thread.sleep(1200);
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(iBeaconPacket(UUID, 100, 2), -60));
        await(() -> events.contains("depart " + beacon));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result(iBeaconPacket(UUID, 100, 2), -60));
        await(() -> events.lastIndexOf("arrive " + beacon) > events.indexOf("depart " + beacon));

        PPiBeaconVisit first = visits.get(0);
        PPiBeaconVisit again = byEvent.get("arrive " + beacon);
        assertEquals(first.getBeaconSessionID(), byEvent.get("depart " + beacon).getBeaconSessionID());
        assertNotEquals(first.getBeaconSessionID(), again.getBeaconSessionID());
    }

    @Test
    public void withBluetoothOffNoScanStarts() throws Exception {
        syncLists();
        PPSDKManager.stopBeaconDetection(app);
        bluetooth(app, false);
        PPSDKManager.startBeaconDetection(app);
        // The request is remembered; the scan waits for Bluetooth.
        assertTrue(PPSDKManager.isBeaconStarted(app));
        bluetooth(app, true);
        assertTrue(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    /**
     * The app asks for beacons, job 3585's sync stores the lists, and the next start scans for
     * them. The sync's listing state lives in the process, which a new test starts afresh.
     */
    private void syncLists() {
        PPSDKManager.startBeaconDetection(app);
        ReflectionHelpers.setStaticField(S3Manager.class, "instance", null);
        S3Manager.getInstance(app).syncAll();
        PPSDKManager.startBeaconDetection(app);
    }

    /** The SDK reads Bluetooth both through BluetoothManager and the default adapter. */
    static void bluetooth(Context context, boolean on) {
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private ScanCallback scanCallback() {
        ShadowBluetoothLeScanner scanner = shadowOf(adapter().getBluetoothLeScanner());
        assertEquals(1, scanner.getScanCallbacks().size());
        return scanner.getScanCallbacks().iterator().next();
    }

    private static boolean containsLog(List<ErrorLogItem> logs, String part) {
        for (ErrorLogItem log : logs) {
            if ("ibeacon_act".equals(log.sendLogType) && log.sendLog.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private ScanResult result(byte[] packet, int rssi) {
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, packet));
        return new ScanResult(adapter().getRemoteDevice("00:11:22:33:44:55"), record, rssi, System.nanoTime());
    }

    /** Flags, then Apple manufacturer data: 0x02 0x15, the UUID, major, minor and power. */
    public static byte[] iBeaconPacket(String uuid, int major, int minor) {
        byte[] packet = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, packet, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            packet[9 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        packet[25] = (byte) (major >> 8);
        packet[26] = (byte) major;
        packet[27] = (byte) (minor >> 8);
        packet[28] = (byte) minor;
        packet[29] = (byte) 0xC5;
        return packet;
    }

    /**
     * Flags, the 0x180F service, then its data: the 8-byte beacon key and 12 bytes masked with
     * the SHA-256 of the hashkey, the battery level first.
     */
    public static byte[] ppBeaconPacket(String key, String hashKey, int battery) throws Exception {
        byte[] packet = new byte[31];
        byte[] head = {0x02, 0x01, 0x06, 0x03, 0x03, 0x0F, 0x18, 0x17, 0x16, 0x0F, 0x18};
        System.arraycopy(head, 0, packet, 0, head.length);
        for (int i = 0; i < 8; i++) {
            packet[11 + i] = (byte) Integer.parseInt(key.substring(i * 2, i * 2 + 2), 16);
        }
        byte[] mask = MessageDigest.getInstance("SHA-256").digest(hashKey.getBytes("UTF-8"));
        packet[19] = (byte) (battery ^ mask[0]);
        for (int i = 1; i < 12; i++) {
            packet[19 + i] = mask[i];
        }
        return packet;
    }
}
