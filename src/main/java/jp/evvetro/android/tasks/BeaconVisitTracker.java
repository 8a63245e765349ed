package jp.evvetro.android.tasks;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.evvetro.android.PPAppleiBeacon;
import jp.evvetro.android.PPPPBeacon;
import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.beacon.BeaconDataAccess;
import jp.evvetro.android.obfuscated.beacon.BeaconDataStore;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.model.BeaconData;
import jp.evvetro.android.obfuscated.model.BeaconData2;
import jp.evvetro.android.obfuscated.recorder.VisitRecorder;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.FileUtil;
import jp.evvetro.android.obfuscated.mapper.BeaconTagMapper;
import jp.evvetro.android.obfuscated.visit.BeaconVisitFactory;
import jp.evvetro.android.obfuscated.visit.RecordVisitFactory;
import jp.evvetro.android.obfuscated.visit.SessionVisitFactory;

/**
 * Keeps open beacon visits as lines in pp_session.txt under /files/ppsdk2/session/, and turns them
 * into started, updated or finished visits.
 */
public final class BeaconVisitTracker extends BeaconTaskBase {
    /**
     * If no session line matches str, a new visit starts only when the start limit allows it. If a
     * line exists, it is either ended or carried on as a session visit.
     */
    public static PPiBeaconVisit startVisit(Context context, String str, int i, PPiBeacon pPiBeacon) {
        String findLineInFile = FileUtil.findLineInFile(context, "pp_session.txt", FileUtil.getDataDirPath(context, "/files/ppsdk2/session/"), str);
        if (TextUtils.isEmpty(findLineInFile)) {
            int sessionStartLimit = ConnectivityUtil.getSessionStartLimit(context);
            // A limit of 1 always starts a visit. Otherwise i must reach the limit: with a limit
            // of 3, i = 2 returns null and i = 3 starts a visit.
            boolean z = 1 == sessionStartLimit || i >= sessionStartLimit;
            if (!z) {
                return null;
            }
            PPiBeaconVisit createVisit = BeaconVisitFactory.createVisit(pPiBeacon, i);
            VisitRecorder.saveNewVisit(context, createVisit);
            BeaconVisitFactory.saveVisitSession(context, str, createVisit.getBeaconSessionID(), createVisit.getStartTime());
            long epochMillis = DateFormatter.toEpochMillis(createVisit.getStartTime());
            long epochMillis2 = DateFormatter.toEpochMillis(createVisit.getLastUpdateTime());
            if (pPiBeacon instanceof PPPPBeacon) {
                ErrorLogger.logVisitStart(context, str, createVisit.getBeaconSessionID(), String.valueOf(i), String.valueOf(epochMillis), String.valueOf(epochMillis2), String.valueOf(createVisit.getDwellTime()), ((PPPPBeacon) pPiBeacon).getBatteryStr());
            } else {
                ErrorLogger.logVisitStart(context, str, createVisit.getBeaconSessionID(), String.valueOf(i), String.valueOf(epochMillis), String.valueOf(epochMillis2), String.valueOf(createVisit.getDwellTime()));
            }
            AppConfigManager.getInstance(context).incrementBeaconDetectCount();
            BeaconScanTasks.refreshSessions(context);
            return createVisit;
        }
        SessionRecord record = parseSessionLine(findLineInFile);
        // An unparsable line returns null and leaves the session file unchanged.
        if (record == null) {
            return null;
        }
        int sessionUpdateLimit = ConnectivityUtil.getSessionUpdateLimit(context);
        // With an update limit of 1, i is ignored and only expiry decides. With any other limit,
        // the session ends only when i is below the limit and the session has expired.
        if (1 == sessionUpdateLimit) {
            if (isSessionExpired(context, record)) {
                return resumeVisit(context, str, record, i, pPiBeacon);
            }
            return startNewVisit(context, str, record, i, pPiBeacon);
        }
        if (i < sessionUpdateLimit && isSessionExpired(context, record)) {
            return resumeVisit(context, str, record, i, pPiBeacon);
        }
        return startNewVisit(context, str, record, i, pPiBeacon);
    }

    /**
     * Always records a session visit, but the session line is rewritten only when the update limit
     * is 1 or i has reached it.
     */
    private static PPiBeaconVisit startNewVisit(Context context, String str, SessionRecord record, int i, PPiBeacon pPiBeacon) {
        PPiBeaconVisit createSessionVisit = SessionVisitFactory.createSessionVisit(pPiBeacon, i, record);
        VisitRecorder.saveSessionVisit(context, createSessionVisit);
        int sessionUpdateLimit = ConnectivityUtil.getSessionUpdateLimit(context);
        if (1 == sessionUpdateLimit || sessionUpdateLimit <= i) {
            SessionVisitFactory.saveSessionVisit(context, str, createSessionVisit.getBeaconSessionID(), createSessionVisit.getStartTime(), createSessionVisit.getLastUpdateTime());
        }
        long epochMillis = DateFormatter.toEpochMillis(createSessionVisit.getStartTime());
        long epochMillis2 = DateFormatter.toEpochMillis(createSessionVisit.getLastUpdateTime());
        if (pPiBeacon instanceof PPPPBeacon) {
            ErrorLogger.logSessionStart(context, str, createSessionVisit.getBeaconSessionID(), String.valueOf(i), String.valueOf(epochMillis), String.valueOf(epochMillis2), String.valueOf(createSessionVisit.getDwellTime()), ((PPPPBeacon) pPiBeacon).getBatteryStr());
        } else {
            ErrorLogger.logSessionStart(context, str, createSessionVisit.getBeaconSessionID(), String.valueOf(i), String.valueOf(epochMillis), String.valueOf(epochMillis2), String.valueOf(createSessionVisit.getDwellTime()));
        }
        return createSessionVisit;
    }

    /**
     * When the ID does not split, the lookup goes by the whole ID. Otherwise it goes by the three
     * split parts.
     */
    private static boolean hasBeaconRecord(Context context, SessionRecord record) {
        String[] ids = splitBeaconId(record.getBeaconId());
        if (ids == null) {
            return BeaconDataStore.getBeaconData(context, record.getBeaconId()) != null;
        }
        return BeaconDataAccess.findBeaconData(context, ids[0], ids[1], ids[2], record.getBeaconId()) != null;
    }

    /**
     * Ends every session of beacon str whose last update is past the limit or negative, or whose
     * beacon data is gone. Returns null when no line qualifies.
     */
    public static List<PPiBeaconVisit> finishVisits(Context context, String str, int i, PPiBeacon pPiBeacon) {
        List<String> lines = readSessionLines(context);
        if (lines == null || lines.size() == 0) {
            return null;
        }
        ArrayList<Integer> arrayList = new ArrayList<>();
        ArrayList<PPiBeaconVisit> arrayList2 = new ArrayList<>();
        for (int i2 = 0; i2 < lines.size(); i2++) {
            SessionRecord record = parseSessionLine(lines.get(i2));
            if (record != null && record.getBeaconId().equals(str)) {
                String str3 = record.getLastUpdateTime();
                long j = 0;
                try {
                    j = DateFormatter.parseMillis(str3);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                // The limit is converted from seconds to milliseconds: 600 s becomes 600000. A
                // last update time that fails to parse leaves j at 0, which counts as in range.
                boolean z = TimeUnit.SECONDS.toMillis((long) ConnectivityUtil.getSessionLimitSeconds(context)) <= j;
                if (z || 0 > j || !hasBeaconRecord(context, record)) {
                    arrayList.add(Integer.valueOf(i2));
                    PPiBeaconTag pPiBeaconTag = new PPiBeaconTag("", "", "");
                    ArrayList<PPiBeaconTag> arrayList3 = new ArrayList<>();
                    arrayList3.add(pPiBeaconTag);
                    PPiBeaconVisit createRecordVisit = RecordVisitFactory.createRecordVisit(pPiBeacon, record);
                    VisitRecorder.saveRecordVisit(context, createRecordVisit);
                    long epochMillis = DateFormatter.toEpochMillis(createRecordVisit.getStartTime());
                    long epochMillis2 = DateFormatter.toEpochMillis(createRecordVisit.getLastUpdateTime());
                    if (pPiBeacon instanceof PPPPBeacon) {
                        String beaconSessionID = createRecordVisit.getBeaconSessionID();
                        String.valueOf(i);
                        ErrorLogger.logPPBeaconVisitEnd(context, str, beaconSessionID, String.valueOf(epochMillis), String.valueOf(String.valueOf(epochMillis2)), String.valueOf(createRecordVisit.getDwellTime()), ((PPPPBeacon) pPiBeacon).getBatteryStr());
                    } else {
                        String beaconSessionID = createRecordVisit.getBeaconSessionID();
                        String.valueOf(i);
                        ErrorLogger.logVisitEnd(context, str, beaconSessionID, String.valueOf(epochMillis), String.valueOf(String.valueOf(epochMillis2)), String.valueOf(createRecordVisit.getDwellTime()));
                    }
                    if (createRecordVisit != null) {
                        arrayList2.add(createRecordVisit);
                    }
                }
            }
        }
        if (arrayList.size() == 0) {
            return null;
        }
        // Indices are removed only after the loop, so they still refer to the lines exactly as
        // they were read.
        RecordVisitFactory.removeRecordVisits(context, arrayList);
        return arrayList2;
    }

    /**
     * Closes the session: it saves a record visit, deletes the session line by its session key and
     * logs the visit end.
     */
    private static PPiBeaconVisit resumeVisit(Context context, String str, SessionRecord record, int i, PPiBeacon pPiBeacon) {
        PPiBeaconVisit createRecordVisit = RecordVisitFactory.createRecordVisit(pPiBeacon, i, record);
        VisitRecorder.saveRecordVisit(context, createRecordVisit);
        String sessionKey = record.getSessionKey();
        FileUtil.removeLinesContaining(context, "pp_session.txt", FileUtil.getDataDirPath(context, "/files/ppsdk2/session/"), sessionKey);
        long epochMillis = DateFormatter.toEpochMillis(createRecordVisit.getStartTime());
        long epochMillis2 = DateFormatter.toEpochMillis(createRecordVisit.getLastUpdateTime());
        if (pPiBeacon instanceof PPPPBeacon) {
            String beaconSessionID = createRecordVisit.getBeaconSessionID();
            String.valueOf(i);
            ErrorLogger.logPPBeaconVisitEnd(context, str, beaconSessionID, String.valueOf(epochMillis), String.valueOf(epochMillis2), String.valueOf(createRecordVisit.getDwellTime()), ((PPPPBeacon) pPiBeacon).getBatteryStr());
        } else {
            String beaconSessionID = createRecordVisit.getBeaconSessionID();
            String.valueOf(i);
            ErrorLogger.logVisitEnd(context, str, beaconSessionID, String.valueOf(epochMillis), String.valueOf(epochMillis2), String.valueOf(createRecordVisit.getDwellTime()));
        }
        return createRecordVisit;
    }

    /**
     * Rebuilds a beacon from the stored ID alone. Beacons with no stored data get null names, and
     * for iBeacons null tags, and the visit is still recorded.
     */
    private static PPiBeaconVisit restoreVisit(Context context, SessionRecord record) {
        PPiBeaconVisit visit;
        String beaconId = record.getBeaconId();
        String[] ids = splitBeaconId(beaconId);
        if (ids == null) {
            BeaconData2 beaconData = BeaconDataStore.getBeaconData(context, beaconId);
            PPiBeacon beacon = beaconData != null ? new PPPPBeacon(beaconId, beaconData.name, beaconData.property, 0, BeaconTagMapper.map(beaconData.tags)) : new PPPPBeacon(beaconId, null, null, 0);
            visit = RecordVisitFactory.createRecordVisit(beacon, record);
        } else {
            BeaconData beaconData = BeaconDataAccess.findBeaconData(context, ids[0], ids[1], ids[2], beaconId);
            int i = 0;
            int i2;
            // A malformed major keeps both values at 0; a malformed minor keeps the parsed major
            try {
                i = Integer.valueOf(ids[1]);
                i2 = Integer.valueOf(ids[2]);
            } catch (NumberFormatException e) {
                i2 = 0;
            }
            if (beaconData != null) {
                // Only a known iBeacon gets its tag list and the explicit 0 argument. Unknown ones
                // go through the two-argument factory.
                visit = RecordVisitFactory.createRecordVisit(new PPAppleiBeacon(ids[0], i, i2, beaconData.beaconName, BeaconTagMapper.map(beaconData.tags)), 0, record);
            } else {
                PPiBeacon beacon = new PPAppleiBeacon(ids[0], i, i2, null, null);
                visit = RecordVisitFactory.createRecordVisit(beacon, record);
            }
        }
        VisitRecorder.saveRecordVisit(context, visit);
        long epochMillis = DateFormatter.toEpochMillis(visit.getStartTime());
        long epochMillis2 = DateFormatter.toEpochMillis(visit.getLastUpdateTime());
        if (visit.getPPiBeacon() instanceof PPPPBeacon) {
            ErrorLogger.logPPBeaconVisitEnd(context, beaconId, visit.getBeaconSessionID(), String.valueOf(epochMillis), String.valueOf(epochMillis2), String.valueOf(visit.getDwellTime()), ((PPPPBeacon) visit.getPPiBeacon()).getBatteryStr());
        } else {
            ErrorLogger.logVisitEnd(context, beaconId, visit.getBeaconSessionID(), String.valueOf(epochMillis), String.valueOf(epochMillis2), String.valueOf(visit.getDwellTime()));
        }
        return visit;
    }

    /**
     * Ends every parsable line, then deletes the whole file, including lines that failed to parse.
     * The result is null only when there were no lines. If every line failed to parse, it is an
     * empty list.
     */
    public static List<PPiBeaconVisit> restoreSessions(Context context) {
        List<String> lines = readSessionLines(context);
        List<PPiBeaconVisit> list = null;
        if (lines != null && lines.size() != 0) {
            ArrayList<PPiBeaconVisit> arrayList = new ArrayList<>();
            for (String str : lines) {
                SessionRecord record = parseSessionLine(str);
                if (record != null) {
                    arrayList.add(restoreVisit(context, record));
                }
                list = arrayList;
            }
        }
        FileUtil.deleteFile(context, "pp_session.txt", FileUtil.getDataDirPath(context, "/files/ppsdk2/session/"));
        return list;
    }

    /**
     * Elapsed time minus the minimum is compared with the limit. For example, elapsed 900, minimum
     * 60 and limit 600 gives 840 ≥ 600, so the session has expired. A negative difference means
     * not expired.
     */
    private static boolean isSessionExpired(Context context, SessionRecord record) {
        long j = 0;
        String str = record.getLastUpdateTime();
        try {
            if (!TextUtils.isEmpty(str)) {
                // In seconds, like the minimum and the limit.
                j = TimeUnit.MILLISECONDS.toSeconds(DateFormatter.elapsedMillis(new Date(), DateFormatter.parseDate(str, "yyyy/MM/dd HH:mm:ss.SSS")));
            }
            j -= ConnectivityUtil.getSessionMinSeconds(context);
        } catch (Exception e) {
            e.getLocalizedMessage();
            // On any failure the value is 0, so the session counts as expired only when the limit
            // is 0 or less.
            j = 0;
        }
        if (0 > j) {
            return false;
        }
        return j >= ConnectivityUtil.getSessionLimitSeconds(context);
    }

    /**
     * Works like finishVisits, but across all beacons. In-range lines are also ended when their ID
     * splits into three "_" parts that have no matching beacon data.
     */
    public static List<PPiBeaconVisit> collectVisits(Context context) {
        List<String> lines = readSessionLines(context);
        if (lines == null || lines.size() == 0) {
            return null;
        }
        ArrayList<Integer> arrayList = new ArrayList<>();
        ArrayList<PPiBeaconVisit> arrayList2 = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            SessionRecord record = parseSessionLine(lines.get(i));
            if (record != null) {
                String str2 = record.getLastUpdateTime();
                long j = 0;
                try {
                    j = DateFormatter.parseMillis(str2);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                if (TimeUnit.SECONDS.toMillis((long) ConnectivityUtil.getSessionLimitSeconds(context)) > j && 0 <= j && hasBeaconRecord(context, record)) {
                    String[] ids = record.getBeaconId().split("_");
                    if (ids != null && 3 == ids.length && BeaconDataAccess.findBeaconData(context, ids[0], ids[1], ids[2], record.getBeaconId()) == null) {
                        PPiBeaconVisit visit = restoreVisit(context, record);
                        if (visit != null) {
                            arrayList.add(Integer.valueOf(i));
                            arrayList2.add(visit);
                        }
                    }
                } else {
                    PPiBeaconVisit visit = restoreVisit(context, record);
                    if (visit != null) {
                        arrayList2.add(visit);
                        arrayList.add(Integer.valueOf(i));
                    }
                }
            }
        }
        if (arrayList.size() == 0) {
            return null;
        }
        // Removal happens once, after the loop, using the indices of the lines as they were read.
        RecordVisitFactory.removeRecordVisits(context, arrayList);
        return arrayList2;
    }
}
