package jp.evvetro.android.obfuscated.visit;

import android.content.Context;

import java.util.Date;

import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.util.FileUtil;

/**
 * A beacon seen again within its open session: the sighting and the session line's new time.
 */
public final class SessionVisitFactory {
    private SessionVisitFactory() {
    }

    public static PPiBeaconVisit createSessionVisit(PPiBeacon beacon, int rssi, SessionRecord record) {
        return new PPiBeaconVisit(beacon, PPiBeaconVisit.PPiBeaconVisitStatus.PP_IBEACON_VISIT_STATUS_SIGHTING,
                record.getSessionKey(), VisitStore.parse(record.getSessionStartTime()), new Date(), rssi);
    }

    public static void saveSessionVisit(Context context, String beaconId, String sessionId, Date start, Date last) {
        FileUtil.replaceLine(context, VisitStore.BEACON_SESSION_FILE, VisitStore.dir(context), sessionId,
                VisitStore.beaconLine(beaconId, sessionId, start, last));
    }
}
