package jp.evvetro.android.tasks;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import jp.evvetro.android.obfuscated.session.SessionBeacon;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.util.FileUtil;

/**
 * The two session files under /files/ppsdk2/session/, one line per open session, fields split by
 * tabs, times as "yyyy/MM/dd HH:mm:ss.SSS":
 * pp_session.txt (beacon visits): beacon id, session id, start time, last update time;
 * pp_t_session.txt (tag visits): tag id, session id, start time, last update time and the
 * comma-joined ids of the tag's beacons in the session.
 */
abstract class BeaconTaskBase {
    static final String SESSION_DIR = "/files/ppsdk2/session/";
    static final String BEACON_SESSION_FILE = "pp_session.txt";
    static final String TAG_SESSION_FILE = "pp_t_session.txt";

    /** The lines of pp_session.txt, or null when there is no file. */
    static List<String> readSessionLines(Context context) {
        return FileUtil.readLines(BEACON_SESSION_FILE, FileUtil.getDataDirPath(context, SESSION_DIR));
    }

    static List<String> loadSessionKeys(Context context) {
        return readSessionLines(context);
    }

    static List<String> getActiveSessionIds(Context context) {
        return readSessionLines(context);
    }

    /** The lines of pp_t_session.txt, or null when there is no file. */
    static List<String> loadSessionIds(Context context) {
        return FileUtil.readLines(TAG_SESSION_FILE, FileUtil.getDataDirPath(context, SESSION_DIR));
    }

    /** A pp_session.txt line; null when it does not have its four fields. */
    static SessionRecord parseSessionLine(String line) {
        if (line == null) {
            return null;
        }
        String[] fields = line.trim().split("\t");
        if (fields.length < 4) {
            return null;
        }
        SessionRecord record = new SessionRecord();
        record.setBeaconId(fields[0]);
        record.setSessionKey(fields[1]);
        record.setSessionId(fields[1]);
        record.setSessionStartTime(fields[2]);
        record.setLastUpdateTime(fields[3]);
        return record;
    }

    static SessionBeacon parseBeaconEntry(String line) {
        return parseSessionLine(line);
    }

    /** A pp_t_session.txt line; null when it does not have its five fields. */
    static SessionRecord parseSessionRecord(String line) {
        if (line == null) {
            return null;
        }
        String[] fields = line.trim().split("\t");
        if (fields.length < 5) {
            return null;
        }
        SessionRecord record = new SessionRecord();
        record.setTagId(fields[0]);
        record.setSessionId(fields[1]);
        record.setSessionKey(fields[1]);
        record.setSessionStartTime(fields[2]);
        record.setLastUpdateTime(fields[3]);
        record.setBeaconIds(fields[4]);
        return record;
    }

    /** An iBeacon id (uuid_major_minor) split in three; null for any other id. */
    static String[] splitBeaconId(String beaconId) {
        if (TextUtils.isEmpty(beaconId)) {
            return null;
        }
        String[] parts = beaconId.split("_");
        return parts.length == 3 ? parts : null;
    }

    static String[] splitBeaconKey(String beaconId) {
        return splitBeaconId(beaconId);
    }

    /** The tag session line of the tag, or null. */
    static String findSessionKeyForTag(List<String> tagSessionLines, String tagId) {
        if (tagSessionLines == null || tagId == null) {
            return null;
        }
        for (String line : tagSessionLines) {
            SessionRecord record = parseSessionRecord(line);
            if (record != null && tagId.equals(record.getTagId())) {
                return line;
            }
        }
        return null;
    }

    /** The beacon session line of the beacon, or null. */
    static String findSessionKey(List<String> beaconSessionLines, String beaconId) {
        if (beaconSessionLines == null || beaconId == null) {
            return null;
        }
        for (String line : beaconSessionLines) {
            SessionRecord record = parseSessionLine(line);
            if (record != null && beaconId.equals(record.getBeaconId())) {
                return line;
            }
        }
        return null;
    }
}
