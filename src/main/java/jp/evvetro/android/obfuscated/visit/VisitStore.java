package jp.evvetro.android.obfuscated.visit;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import jp.evvetro.android.PPAppleiBeacon;
import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.mapper.BeaconTagMapper;
import jp.evvetro.android.obfuscated.model.BeaconData;
import jp.evvetro.android.obfuscated.session.SessionBeacon;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.FileUtil;

/**
 * Writes the session files that BeaconTaskBase reads (tab-separated lines under
 * /files/ppsdk2/session/), and builds visits from their lines.
 */
public final class VisitStore {
    static final String SESSION_DIR = "/files/ppsdk2/session/";
    static final String BEACON_SESSION_FILE = "pp_session.txt";
    static final String TAG_SESSION_FILE = "pp_t_session.txt";
    static final String TIME_PATTERN = "yyyy/MM/dd HH:mm:ss.SSS";

    private VisitStore() {
    }

    static String dir(Context context) {
        return FileUtil.getDataDirPath(context, SESSION_DIR);
    }

    static String format(Date date) {
        return DateFormatter.format(date, TIME_PATTERN);
    }

    /** The stored time, or null when it is missing or unreadable. */
    static Date parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return DateFormatter.parse(text, TIME_PATTERN);
        } catch (Exception e) {
            return null;
        }
    }

    static String beaconLine(String beaconId, String sessionId, Date start, Date last) {
        return beaconId + "\t" + sessionId + "\t" + format(start) + "\t" + format(last);
    }

    static String tagLine(String tagId, String sessionId, String start, Date last, String beaconIds) {
        return tagId + "\t" + sessionId + "\t" + start + "\t" + format(last) + "\t" + beaconIds;
    }

    /** The open visit of a stored iBeacon, from its session line. */
    public static PPiBeaconVisit createVisit(BeaconData beaconData, SessionBeacon sessionBeacon, int rssi) {
        PPAppleiBeacon beacon = new PPAppleiBeacon(beaconData.beaconUuid, beaconData.major, beaconData.minor,
                beaconData.beaconName, BeaconTagMapper.map(beaconData.tags));
        return VisitBuilder.buildAppleVisit(beacon, rssi, sessionBeacon);
    }

    public static PPiBeaconTagVisit createTagSession(PPiBeaconTag tag, PPiBeaconVisit visit, List<PPiBeaconVisit> visits, SessionRecord record) {
        return TagVisitFactory.createTagVisit(tag, visit, visits, record);
    }

    /** Rewrites the tag session's line with its beacons and last update time. */
    public static void updateSessionBeacons(Context context, String tagId, List<String> beaconIds, String sessionId, String startTime, Date lastUpdate) {
        FileUtil.replaceLine(context, TAG_SESSION_FILE, dir(context), sessionId,
                tagLine(tagId, sessionId, startTime, lastUpdate, TextUtils.join(",", beaconIds)));
    }
}
