package jp.evvetro.android.obfuscated.visit;

import android.content.Context;

import java.util.Date;
import java.util.UUID;

import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.util.FileUtil;

/**
 * A beacon seen with no open session: the arrival and its new session line.
 */
public final class BeaconVisitFactory {
    private BeaconVisitFactory() {
    }

    public static PPiBeaconVisit createVisit(PPiBeacon beacon, int rssi) {
        Date now = new Date();
        return new PPiBeaconVisit(beacon, PPiBeaconVisit.PPiBeaconVisitStatus.PP_IBEACON_VISIT_STATUS_ARRIVE,
                UUID.randomUUID().toString(), now, now, rssi);
    }

    public static void saveVisitSession(Context context, String beaconId, String sessionId, Date start) {
        FileUtil.appendLine(context, VisitStore.BEACON_SESSION_FILE, VisitStore.dir(context),
                VisitStore.beaconLine(beaconId, sessionId, start, start), true);
    }
}
