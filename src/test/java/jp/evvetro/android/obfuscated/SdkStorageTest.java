package jp.evvetro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.obfuscated.beacon.BeaconDataStore;
import jp.evvetro.android.obfuscated.beacon.BeaconRecordAccess;
import jp.evvetro.android.obfuscated.beacon.LocationDataStore;
import jp.evvetro.android.obfuscated.beacon.NotificationReadMarker;
import jp.evvetro.android.obfuscated.database.NotificationTable;
import jp.evvetro.android.obfuscated.beacon.ProfileDataStore;
import jp.evvetro.android.obfuscated.core.AppConfig;
import jp.evvetro.android.obfuscated.model.PpBeaconData;
import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.model.BucketObject;
import jp.evvetro.android.obfuscated.model.ErrorLogItem;
import jp.evvetro.android.obfuscated.model.ErrorLogRecord;
import jp.evvetro.android.obfuscated.model.NotificationEntry;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.provider.TableProvider;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.DateFormatter;

/**
 * The SDK's storage as its jobs use it: lists stored by the list sync, the app config, error logs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static PpBeaconData ppBeacon(String productNo, String tagId) {
        PpBeaconData beacon = new PpBeaconData();
        beacon.productNo = productNo;
        beacon.name = "entrance";
        beacon.latitude = 35.681236;
        beacon.longitude = 139.767125;
        beacon.property = "p1";
        beacon.beaconKey = "key-" + productNo;
        beacon.hashKey = "hash";
        beacon.beaconDate = "2026-01-01 00:00:00";
        beacon.serverDate = "2026-01-01 00:00:00";
        BeaconTag tag = new BeaconTag();
        tag.beaconDataId = productNo;
        tag.beaconTagId = tagId;
        tag.beaconTagName = "tag " + tagId;
        tag.beaconKind = "p";
        beacon.tags = new ArrayList<>(Arrays.asList(tag));
        return beacon;
    }

    @Test
    public void ppBeaconListReadsBackWholeWithTagsAndCoordinates() {
        BeaconDataStore.clearBeaconData(context);
        assertTrue(BeaconDataStore.saveBeaconData(context, Arrays.asList(ppBeacon("ab12", "t1"), ppBeacon("cd34", "t2"))));

        assertEquals(2, BeaconDataStore.countBeaconData(context));
        PpBeaconData read = BeaconDataStore.getBeaconData(context, "AB12");
        assertEquals("AB12", read.productNo);
        assertEquals("entrance", read.name);
        assertEquals(35.681236, read.latitude, 1e-9);
        assertEquals(139.767125, read.longitude, 1e-9);
        assertEquals("key-ab12", read.beaconKey);
        assertEquals(1, read.tags.size());
        assertEquals("t1", read.tags.get(0).beaconTagId);
        // Found by its key, with the tags of that beacon only.
        PpBeaconData byKey = BeaconDataStore.getBeaconDataByKey(context, "key-cd34");
        assertEquals("CD34", byKey.productNo);
        assertEquals("t2", byKey.tags.get(0).beaconTagId);
    }

    @Test
    public void reauthenticatedBeaconUpdatesItsDatesWithoutAddingARow() {
        BeaconDataStore.clearBeaconData(context);
        BeaconDataStore.saveBeaconData(context, Arrays.asList(ppBeacon("ab12", "t1")));
        PpBeaconData renewed = ppBeacon("ab12", "t1");
        renewed.serverDate = "2026-02-02 00:00:00";

        assertTrue(BeaconDataStore.insertBeaconData(context, renewed));
        assertEquals(1, BeaconDataStore.countBeaconData(context));
        assertEquals("2026-02-02 00:00:00", BeaconDataStore.getBeaconData(context, "AB12").serverDate);
        // A beacon that is not stored is not added.
        assertFalse(BeaconDataStore.insertBeaconData(context, ppBeacon("zz99", "t9")));
    }

    @Test
    public void bucketListingReadsBackWhole() {
        ProfileDataStore.clearProfileData(context);
        BucketObject object = new BucketObject();
        object.s3Key = "manager_v2/app_key/K/beacon/beacon_list.json.gz";
        object.fileLastModified = "2026-01-01T00:00:00.000Z";
        object.fileSize = "120";
        assertTrue(ProfileDataStore.saveProfileList(context, Arrays.asList(object)));

        List<BucketObject> read = ProfileDataStore.getProfileList(context);
        assertEquals(1, read.size());
        assertEquals(object.s3Key, read.get(0).s3Key);
        assertEquals("2026-01-01T00:00:00.000Z", read.get(0).fileLastModified);
        assertEquals("120", read.get(0).fileSize);
    }

    @Test
    public void appConfigValuesAreReadUnderTheKeysTheyAreStoredUnder() {
        HashMap<String, String> raw = new HashMap<>();
        raw.put("status_code", "2000");
        raw.put("stop", "true");
        raw.put("send_log_interval", "600");
        raw.put("loc_timestamp", "90");
        raw.put("geoarea_detect_limit", "5");
        raw.put("vl_area_get_interval", "30");
        raw.put("vl_area", "true");
        AppConfigPrefs.saveAppConfig(context, new AppConfig(raw));

        assertTrue(AppConfigPrefs.isStopped(context));
        assertEquals(600000L, AppConfigPrefs.getSendLogInterval(context));
        assertEquals(2000, PrefsStore.getInt(context, "pp_app_config", "status_code", -1));
        assertEquals(90, PrefsStore.getInt(context, "pp_app_config", "loc_timestamp", 60));
        assertTrue(AppConfigPrefs.isGeoareaDetectLimitEnabled(context));
        assertEquals(30L, AppConfigPrefs.getVlInterval(context, "vl_area_interval", 15L));
        assertTrue(AppConfigPrefs.getFlag(context, "vl_area"));
        // Unset values give the defaults the readers pass.
        assertEquals(1440L, AppConfigPrefs.getVlInterval(context, "send_log_task_interval", 1440L));
        assertFalse(AppConfigPrefs.isBeaconDetectLimitEnabled(context));

        // A later config without a value, or with one that doesn't parse, keeps the stored one.
        HashMap<String, String> next = new HashMap<>();
        next.put("stop", "yes");
        AppConfigPrefs.saveAppConfig(context, new AppConfig(next));
        assertTrue(AppConfigPrefs.isStopped(context));
        assertEquals(600000L, AppConfigPrefs.getSendLogInterval(context));
    }

    private int errorLogCount() throws Exception {
        return BeaconRecordAccess.getRecordCount(context);
    }

    @Test
    public void errorLogIsKeptOnceCountedAndPurgedByAge() throws Exception {
        String cutoffLong = DateFormatter.format(System.currentTimeMillis() - 2592000000L, "yyyy/MM/dd HH:mm:ss.SSS");
        BeaconRecordAccess.deleteRecordByKey(context, DateFormatter.format(System.currentTimeMillis() + 1000L, "yyyy/MM/dd HH:mm:ss.SSS"));
        String message = "java.lang.IllegalStateException: it's broken\n\tat Foo.bar(Foo.java:1)";

        ErrorLogger.log(context, message);
        ErrorLogger.logError(context, message);
        assertEquals(1, errorLogCount());
        ErrorLogRecord record = (ErrorLogRecord) BeaconRecordAccess.getAllRecords(context).get(0);
        assertEquals(message, record.errorMessage);
        assertEquals(1, record.duplicateLogCount);
        assertEquals(64, record.hashedQuery.length());

        // The daily purge keeps logs younger than the lifetime and drops older ones.
        assertTrue(BeaconRecordAccess.deleteRecordByKey(context, cutoffLong));
        assertEquals(1, errorLogCount());
        Thread.sleep(5);
        BeaconRecordAccess.deleteRecordByKey(context, DateFormatter.formatNow("yyyy/MM/dd HH:mm:ss.SSS"));
        assertEquals(0, errorLogCount());
    }

    @Test
    public void errorLogKeepsOnlyTheNewestRecords() throws Exception {
        BeaconRecordAccess.deleteRecordByKey(context, DateFormatter.format(System.currentTimeMillis() + 1000L, "yyyy/MM/dd HH:mm:ss.SSS"));
        for (int i = 0; i < 102; i++) {
            ErrorLogger.log(context, "error " + i);
        }
        assertEquals(100, errorLogCount());
        List<String> messages = new ArrayList<>();
        for (ErrorLogItem item : BeaconRecordAccess.getAllRecords(context)) {
            messages.add(((ErrorLogRecord) item).errorMessage);
        }
        assertTrue(messages.contains("error 101"));
        assertFalse(messages.contains("error 0"));
    }

    @Test
    public void visitEventsAreQueuedWhileTheirKindIsOnAndPurgedByAge() {
        String future = DateFormatter.format(System.currentTimeMillis() + 1000L, "yyyy/MM/dd HH:mm:ss.SSS");
        LocationDataStore.deleteLocationsByKey(context, future);
        ErrorLogger.logEnter(context, "t1", "s-1", "1000", "2000", "1000");
        assertTrue(LocationDataStore.getLocationList(context).isEmpty());

        HashMap<String, String> raw = new HashMap<>();
        raw.put("ppm2_ibeacon_tag_visit", "true");
        AppConfigPrefs.saveAppConfig(context, new AppConfig(raw));
        ErrorLogger.logEnter(context, "t1", "s-1", "1000", "2000", "1000");
        ErrorLogger.logNotificationOpened(context, "42", "title", "a & b");
        List<ErrorLogItem> queued = LocationDataStore.getLocationsByKey(context, "ibeacon_act");
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).sendLog.contains("cp_act=tag_arrive"));
        assertTrue(queued.get(0).sendLog.contains("tag_id=t1"));
        assertTrue(LocationDataStore.getLocationsByKey(context, "IMP").get(0).sendLog.contains("message=a%20%26%20b"));

        // Kept while younger than the cache lifetime, dropped once older.
        LocationDataStore.deleteLocationsByKey(context, DateFormatter.format(System.currentTimeMillis() - 2592000000L, "yyyy/MM/dd HH:mm:ss.SSS"));
        assertEquals(2, LocationDataStore.getLocationList(context).size());
        LocationDataStore.deleteLocationsByKey(context, future);
        assertTrue(LocationDataStore.getLocationList(context).isEmpty());
    }

    @Test
    public void shownNoticeCountsItsShowingsAndOpenings() {
        NotificationTable table = TableProvider.getNotificationTable(context);
        String id = "n" + System.nanoTime();
        NotificationEntry entry = new NotificationEntry();
        entry.notificationId = id;
        entry.notifiedCount = 1;
        entry.tagId = "t1";
        entry.resetTime = "2026-01-01";
        assertTrue(table.insertAll(context, Arrays.asList(entry)));

        NotificationEntry read = table.loadByNotificationId(context, id);
        read.notifiedCount++;
        read.notifiedTime = "2026/01/01 10:00:00.000";
        assertTrue(table.updateAll(context, Arrays.asList(read)));
        assertTrue(NotificationReadMarker.markAsRead(context, id));
        assertFalse(NotificationReadMarker.markAsRead(context, "never shown"));

        NotificationEntry again = table.loadByNotificationId(context, id);
        assertEquals(2, again.notifiedCount);
        assertEquals("t1", again.tagId);
        assertEquals("2026/01/01 10:00:00.000", again.notifiedTime);
        assertEquals("2026-01-01", again.resetTime);
        assertEquals(1, again.openedCount);
    }
}
