/*
 * Turns beacon sightings into visit records, using session lines in pp_session.txt under the
 * session data directory to track open sessions. startVisit handles a single sighting. With no
 * line for the beacon it may open a visit and write a line; with a line it either extends the
 * session or ends it and removes the line. finishVisits, collectVisits and restoreSessions end
 * sessions in bulk. For each selected line they build a visit, save it with VisitRecorder and log
 * its end. They then remove the lines by index or delete the file.
 */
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
import jp.evvetro.android.obfuscated.model.PpBeaconData;
import jp.evvetro.android.obfuscated.recorder.VisitRecorder;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.FileUtil;
import jp.evvetro.android.obfuscated.mapper.BeaconTagMapper;
import jp.evvetro.android.obfuscated.visit.BeaconVisitFactory;
import jp.evvetro.android.obfuscated.visit.RecordVisitFactory;
import jp.evvetro.android.obfuscated.visit.SessionVisitFactory;

public final class BeaconVisitTracker extends BeaconTaskBase {
    /**
     * If no session line matches beaconId, a new visit starts only when the start limit allows it. If a
     * line exists, it is either ended or carried on as a session visit.
     */
    public static PPiBeaconVisit startVisit(Context context, String beaconId, int rssi, PPiBeacon beacon) {
        // An empty result means the beacon has no session line, so a fresh visit is considered.
        String sessionLine = FileUtil.findLineInFile(context, "pp_session.txt", FileUtil.getDataDirPath(context, "/files/ppsdk2/session/"), beaconId);
        if (TextUtils.isEmpty(sessionLine)) {
            int sessionStartLimit = ConnectivityUtil.getSessionStartLimit(context);
            // A limit of 1 always starts a visit. Otherwise rssi must reach the limit: with a limit
            // of 3, rssi = 2 returns null and rssi = 3 starts a visit.
            boolean canStart = 1 == sessionStartLimit || rssi >= sessionStartLimit;
            if (!canStart) {
                return null;
            }
            // The visit is saved and then a session line with its session id and start time is
            // written, so the next sighting of this beacon takes the existing-line branch.
            PPiBeaconVisit visit = BeaconVisitFactory.createVisit(beacon, rssi);
            VisitRecorder.saveNewVisit(context, visit);
            BeaconVisitFactory.saveVisitSession(context, beaconId, visit.getBeaconSessionID(), visit.getStartTime());
            long startMillis = DateFormatter.toEpochMillis(visit.getStartTime());
            long lastUpdateMillis = DateFormatter.toEpochMillis(visit.getLastUpdateTime());
            // Only PPPPBeacon sightings add the battery string to the log entry; other beacons use
            // the shorter overload, here and in the other logging branches.
            if (beacon instanceof PPPPBeacon) {
                ErrorLogger.logVisitStart(context, beaconId, visit.getBeaconSessionID(), String.valueOf(rssi), String.valueOf(startMillis), String.valueOf(lastUpdateMillis), String.valueOf(visit.getDwellTime()), ((PPPPBeacon) beacon).getBatteryStr());
            } else {
                ErrorLogger.logVisitStart(context, beaconId, visit.getBeaconSessionID(), String.valueOf(rssi), String.valueOf(startMillis), String.valueOf(lastUpdateMillis), String.valueOf(visit.getDwellTime()));
            }
            // Only a newly opened visit increments the detect count and refreshes sessions; the
            // existing-line branches do neither.
            AppConfigManager.getInstance(context).incrementBeaconDetectCount();
            BeaconScanTasks.refreshSessions(context);
            return visit;
        }
        SessionRecord record = parseSessionLine(sessionLine);
        // An unparsable line returns null, so the sighting neither ends nor extends anything and
        // the line stays.
        if (record == null) {
            return null;
        }
        int sessionUpdateLimit = ConnectivityUtil.getSessionUpdateLimit(context);
        // With an update limit of 1, rssi is ignored and only expiry decides. With any other limit,
        // the session ends only when rssi is below the limit and the session has expired.
        if (1 == sessionUpdateLimit) {
            if (isSessionExpired(context, record)) {
                // resumeVisit ends the session by saving a record visit, removing the session line
                // and logging a visit end.
                return resumeVisit(context, beaconId, record, rssi, beacon);
            }
            return startNewVisit(context, beaconId, record, rssi, beacon);
        }
        // With a limit of 5, an expired session seen at rssi 3 is ended, while at rssi 7 it is
        // carried on even though it has expired.
        if (rssi < sessionUpdateLimit && isSessionExpired(context, record)) {
            return resumeVisit(context, beaconId, record, rssi, beacon);
        }
        return startNewVisit(context, beaconId, record, rssi, beacon);
    }

    /**
     * Always records a session visit, but the session line is rewritten only when the update limit
     * is 1 or rssi has reached it.
     */
    private static PPiBeaconVisit startNewVisit(Context context, String beaconId, SessionRecord record, int rssi, PPiBeacon beacon) {
        // Built from the stored record as well as this sighting, and saved before the session line
        // is touched.
        PPiBeaconVisit visit = SessionVisitFactory.createSessionVisit(beacon, rssi, record);
        VisitRecorder.saveSessionVisit(context, visit);
        int sessionUpdateLimit = ConnectivityUtil.getSessionUpdateLimit(context);
        // With a limit of 5 and rssi 4, the visit is still saved but the line keeps its old last
        // update time, so isSessionExpired keeps measuring from the earlier sighting.
        if (1 == sessionUpdateLimit || sessionUpdateLimit <= rssi) {
            SessionVisitFactory.saveSessionVisit(context, beaconId, visit.getBeaconSessionID(), visit.getStartTime(), visit.getLastUpdateTime());
        }
        long startMillis = DateFormatter.toEpochMillis(visit.getStartTime());
        long lastUpdateMillis = DateFormatter.toEpochMillis(visit.getLastUpdateTime());
        if (beacon instanceof PPPPBeacon) {
            // Logged as a session start, unlike the visit start logged when a new line is opened.
            ErrorLogger.logSessionStart(context, beaconId, visit.getBeaconSessionID(), String.valueOf(rssi), String.valueOf(startMillis), String.valueOf(lastUpdateMillis), String.valueOf(visit.getDwellTime()), ((PPPPBeacon) beacon).getBatteryStr());
        } else {
            ErrorLogger.logSessionStart(context, beaconId, visit.getBeaconSessionID(), String.valueOf(rssi), String.valueOf(startMillis), String.valueOf(lastUpdateMillis), String.valueOf(visit.getDwellTime()));
        }
        return visit;
    }

    private static boolean hasBeaconRecord(Context context, SessionRecord record) {
        // An id that splitBeaconId can't split is looked up in BeaconDataStore; a split id is
        // looked up in BeaconDataAccess by its three parts and the full id.
        String[] ids = splitBeaconId(record.getBeaconId());
        if (ids == null) {
            return BeaconDataStore.getBeaconData(context, record.getBeaconId()) != null;
        }
        return BeaconDataAccess.findBeaconData(context, ids[0], ids[1], ids[2], record.getBeaconId()) != null;
    }

    /**
     * Ends every session of beacon beaconId whose last update is past the limit or negative, or whose
     * beacon data is gone. Returns null when no line qualifies.
     */
    public static List<PPiBeaconVisit> finishVisits(Context context, String beaconId, int rssi, PPiBeacon beacon) {
        List<String> lines = readSessionLines(context);
        if (lines == null || lines.size() == 0) {
            return null;
        }
        // Indices are collected during the loop and removed only afterwards, so positions in lines
        // stay valid while iterating.
        ArrayList<Integer> lineIndices = new ArrayList<>();
        ArrayList<PPiBeaconVisit> visits = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            SessionRecord record = parseSessionLine(lines.get(i));
            // Only this beacon's lines are examined; other beacons' lines and unparsable lines are
            // kept.
            if (record != null && record.getBeaconId().equals(beaconId)) {
                String lastUpdateTime = record.getLastUpdateTime();
                long elapsedMillis = 0;
                try {
                    // The parsed last update value serves as elapsed milliseconds and is compared
                    // with the limit below.
                    elapsedMillis = DateFormatter.parseMillis(lastUpdateTime);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                // The limit is converted from seconds to milliseconds: 600 s becomes 600000. A
                // last update time that fails to parse leaves elapsedMillis at 0, which counts as in range.
                boolean expired = TimeUnit.SECONDS.toMillis((long) ConnectivityUtil.getSessionLimitSeconds(context)) <= elapsedMillis;
                // For a 300 s limit, an elapsed value of 300000 ms or more ends the line, 299999
                // keeps it unless it is negative or its beacon data is gone.
                if (expired || 0 > elapsedMillis || !hasBeaconRecord(context, record)) {
                    lineIndices.add(Integer.valueOf(i));
                    PPiBeaconTag tag = new PPiBeaconTag("", "", "");
                    ArrayList<PPiBeaconTag> tags = new ArrayList<>();
                    tags.add(tag);
                    // Every ended line is turned into a visit with the beacon from this sighting
                    // and that line's stored record.
                    PPiBeaconVisit visit = RecordVisitFactory.createRecordVisit(beacon, record);
                    VisitRecorder.saveRecordVisit(context, visit);
                    long startMillis = DateFormatter.toEpochMillis(visit.getStartTime());
                    long lastUpdateMillis = DateFormatter.toEpochMillis(visit.getLastUpdateTime());
                    if (beacon instanceof PPPPBeacon) {
                        String beaconSessionID = visit.getBeaconSessionID();
                        String.valueOf(rssi);
                        ErrorLogger.logPPBeaconVisitEnd(context, beaconId, beaconSessionID, String.valueOf(startMillis), String.valueOf(String.valueOf(lastUpdateMillis)), String.valueOf(visit.getDwellTime()), ((PPPPBeacon) beacon).getBatteryStr());
                    } else {
                        String beaconSessionID = visit.getBeaconSessionID();
                        String.valueOf(rssi);
                        ErrorLogger.logVisitEnd(context, beaconId, beaconSessionID, String.valueOf(startMillis), String.valueOf(String.valueOf(lastUpdateMillis)), String.valueOf(visit.getDwellTime()));
                    }
                    if (visit != null) {
                        visits.add(visit);
                    }
                }
            }
        }
        // When no line qualified, the file is left unchanged and null is returned rather than an
        // empty list.
        if (lineIndices.size() == 0) {
            return null;
        }
        // All selected lines are removed in one call, after every visit has been saved and logged.
        RecordVisitFactory.removeRecordVisits(context, lineIndices);
        return visits;
    }

    /**
     * Ends one session on a live sighting: the record visit carries this rssi, and the session
     * lines matched by the record's session key are removed.
     */
    private static PPiBeaconVisit resumeVisit(Context context, String beaconId, SessionRecord record, int rssi, PPiBeacon beacon) {
        PPiBeaconVisit visit = RecordVisitFactory.createRecordVisit(beacon, rssi, record);
        VisitRecorder.saveRecordVisit(context, visit);
        String sessionKey = record.getSessionKey();
        FileUtil.removeLinesContaining(context, "pp_session.txt", FileUtil.getDataDirPath(context, "/files/ppsdk2/session/"), sessionKey);
        long startMillis = DateFormatter.toEpochMillis(visit.getStartTime());
        long lastUpdateMillis = DateFormatter.toEpochMillis(visit.getLastUpdateTime());
        if (beacon instanceof PPPPBeacon) {
            String beaconSessionID = visit.getBeaconSessionID();
            String.valueOf(rssi);
            ErrorLogger.logPPBeaconVisitEnd(context, beaconId, beaconSessionID, String.valueOf(startMillis), String.valueOf(lastUpdateMillis), String.valueOf(visit.getDwellTime()), ((PPPPBeacon) beacon).getBatteryStr());
        } else {
            String beaconSessionID = visit.getBeaconSessionID();
            String.valueOf(rssi);
            ErrorLogger.logVisitEnd(context, beaconId, beaconSessionID, String.valueOf(startMillis), String.valueOf(lastUpdateMillis), String.valueOf(visit.getDwellTime()));
        }
        return visit;
    }

    /**
     * Ends a session with no live sighting, so the beacon is rebuilt from stored data.
     */
    private static PPiBeaconVisit restoreVisit(Context context, SessionRecord record) {
        PPiBeaconVisit visit;
        String beaconId = record.getBeaconId();
        String[] ids = splitBeaconId(beaconId);
        // An id that splitBeaconId can't split becomes a PPPPBeacon, with name, property and
        // mapped tags when stored data exists and only its id otherwise.
        if (ids == null) {
            PpBeaconData beaconData = BeaconDataStore.getBeaconData(context, beaconId);
            PPiBeacon beacon = beaconData != null ? new PPPPBeacon(beaconId, beaconData.name, beaconData.property, 0, BeaconTagMapper.map(beaconData.tags)) : new PPPPBeacon(beaconId, null, null, 0);
            visit = RecordVisitFactory.createRecordVisit(beacon, record);
        } else {
            // A split id becomes a PPAppleiBeacon built from its three parts.
            BeaconData beaconData = BeaconDataAccess.findBeaconData(context, ids[0], ids[1], ids[2], beaconId);
            int major = 0;
            int minor;
            // A malformed major keeps both values at 0; a malformed minor keeps the parsed major
            try {
                major = Integer.valueOf(ids[1]);
                minor = Integer.valueOf(ids[2]);
            } catch (NumberFormatException e) {
                minor = 0;
            }
            if (beaconData != null) {
                // With stored data the factory overload taking an rssi is called with 0; without
                // it the two-argument factory is used.
                visit = RecordVisitFactory.createRecordVisit(new PPAppleiBeacon(ids[0], major, minor, beaconData.beaconName, BeaconTagMapper.map(beaconData.tags)), 0, record);
            } else {
                PPiBeacon beacon = new PPAppleiBeacon(ids[0], major, minor, null, null);
                visit = RecordVisitFactory.createRecordVisit(beacon, record);
            }
        }
        VisitRecorder.saveRecordVisit(context, visit);
        long startMillis = DateFormatter.toEpochMillis(visit.getStartTime());
        long lastUpdateMillis = DateFormatter.toEpochMillis(visit.getLastUpdateTime());
        // The battery branch checks the rebuilt beacon's type, since there is no sighting beacon
        // here.
        if (visit.getPPiBeacon() instanceof PPPPBeacon) {
            ErrorLogger.logPPBeaconVisitEnd(context, beaconId, visit.getBeaconSessionID(), String.valueOf(startMillis), String.valueOf(lastUpdateMillis), String.valueOf(visit.getDwellTime()), ((PPPPBeacon) visit.getPPiBeacon()).getBatteryStr());
        } else {
            ErrorLogger.logVisitEnd(context, beaconId, visit.getBeaconSessionID(), String.valueOf(startMillis), String.valueOf(lastUpdateMillis), String.valueOf(visit.getDwellTime()));
        }
        return visit;
    }

    /**
     * Ends every parsable session line and returns the visits; it returns null when the file has
     * no lines, and an empty list when lines exist but none parse.
     */
    public static List<PPiBeaconVisit> restoreSessions(Context context) {
        List<String> lines = readSessionLines(context);
        List<PPiBeaconVisit> result = null;
        if (lines != null && lines.size() != 0) {
            ArrayList<PPiBeaconVisit> visits = new ArrayList<>();
            for (String line : lines) {
                SessionRecord record = parseSessionLine(line);
                if (record != null) {
                    visits.add(restoreVisit(context, record));
                }
                result = visits;
            }
        }
        // The whole file is deleted, even when it was empty or its lines could not be parsed, so
        // unparsable lines are dropped without a visit.
        FileUtil.deleteFile(context, "pp_session.txt", FileUtil.getDataDirPath(context, "/files/ppsdk2/session/"));
        return result;
    }

    /**
     * Expired means the time since the last update, minus the minimum, has reached the limit, all
     * in seconds.
     */
    private static boolean isSessionExpired(Context context, SessionRecord record) {
        long elapsedSeconds = 0;
        String lastUpdateTime = record.getLastUpdateTime();
        try {
            if (!TextUtils.isEmpty(lastUpdateTime)) {
                // In seconds, like the minimum and the limit.
                elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(DateFormatter.elapsedMillis(new Date(), DateFormatter.parseDate(lastUpdateTime, "yyyy/MM/dd HH:mm:ss.SSS")));
            }
            // Subtracting the minimum first means a session younger than the minimum is never
            // expired; an empty last update time starts from 0 and so goes negative when the
            // minimum is positive.
            elapsedSeconds -= ConnectivityUtil.getSessionMinSeconds(context);
        } catch (Exception e) {
            e.getLocalizedMessage();
            // After a parse failure the value is 0, which counts as expired only when the limit is
            // 0 or less.
            elapsedSeconds = 0;
        }
        if (0 > elapsedSeconds) {
            return false;
        }
        // Example: a last update 400 s ago with a 60 s minimum and 300 s limit gives 340, expired;
        // 100 s ago gives 40, not expired.
        return elapsedSeconds >= ConnectivityUtil.getSessionLimitSeconds(context);
    }

    /**
     * Unlike finishVisits, this walks the lines of every beacon and rebuilds each ended visit
     * through restoreVisit; it returns null when nothing is ended.
     */
    public static List<PPiBeaconVisit> collectVisits(Context context) {
        List<String> lines = readSessionLines(context);
        if (lines == null || lines.size() == 0) {
            return null;
        }
        ArrayList<Integer> lineIndices = new ArrayList<>();
        ArrayList<PPiBeaconVisit> visits = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            SessionRecord record = parseSessionLine(lines.get(i));
            if (record != null) {
                String lastUpdateTime = record.getLastUpdateTime();
                long elapsedMillis = 0;
                try {
                    elapsedMillis = DateFormatter.parseMillis(lastUpdateTime);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                // Lines within the limit, not negative and with beacon data are kept unless the
                // check below ends them; every other parsable line is ended.
                if (TimeUnit.SECONDS.toMillis((long) ConnectivityUtil.getSessionLimitSeconds(context)) > elapsedMillis && 0 <= elapsedMillis && hasBeaconRecord(context, record)) {
                    String[] ids = record.getBeaconId().split("_");
                    // The second lookup splits on "_" rather than calling splitBeaconId, and ends
                    // the line when its three parts no longer find beacon data.
                    if (ids != null && 3 == ids.length && BeaconDataAccess.findBeaconData(context, ids[0], ids[1], ids[2], record.getBeaconId()) == null) {
                        PPiBeaconVisit visit = restoreVisit(context, record);
                        if (visit != null) {
                            lineIndices.add(Integer.valueOf(i));
                            visits.add(visit);
                        }
                    }
                } else {
                    PPiBeaconVisit visit = restoreVisit(context, record);
                    if (visit != null) {
                        visits.add(visit);
                        lineIndices.add(Integer.valueOf(i));
                    }
                }
            }
        }
        if (lineIndices.size() == 0) {
            return null;
        }
        // Selected lines are removed together after the loop; unparsable lines stay in the file.
        RecordVisitFactory.removeRecordVisits(context, lineIndices);
        return visits;
    }
}
