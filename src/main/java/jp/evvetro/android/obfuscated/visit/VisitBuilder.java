package jp.evvetro.android.obfuscated.visit;

import java.util.Date;

import jp.evvetro.android.PPAppleiBeacon;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.session.SessionBeacon;
import jp.evvetro.android.obfuscated.session.SessionRecord;

/**
 * Rebuilds a beacon's open visit from its session line.
 */
public final class VisitBuilder {
    private VisitBuilder() {
    }

    public static PPiBeaconVisit buildAppleVisit(PPAppleiBeacon beacon, int rssi, SessionBeacon sessionBeacon) {
        String sessionId = null;
        Date start = null;
        Date last = null;
        if (sessionBeacon instanceof SessionRecord) {
            SessionRecord record = (SessionRecord) sessionBeacon;
            sessionId = record.getSessionKey();
            start = VisitStore.parse(record.getSessionStartTime());
            last = VisitStore.parse(record.getLastUpdateTime());
        }
        return new PPiBeaconVisit(beacon, PPiBeaconVisit.PPiBeaconVisitStatus.PP_IBEACON_VISIT_STATUS_SIGHTING,
                sessionId, start, last, rssi);
    }
}
