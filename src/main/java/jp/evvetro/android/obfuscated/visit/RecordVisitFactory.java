package jp.evvetro.android.obfuscated.visit;

import android.content.Context;

import java.util.List;

import jp.evvetro.android.PPiBeacon;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.util.FileUtil;

/**
 * A beacon's session that ends: the departure, dated by the session's last update.
 */
public final class RecordVisitFactory {
    private RecordVisitFactory() {
    }

    public static PPiBeaconVisit createRecordVisit(PPiBeacon beacon, int rssi, SessionRecord record) {
        return new PPiBeaconVisit(beacon, PPiBeaconVisit.PPiBeaconVisitStatus.PP_IBEACON_VISIT_STATUS_DEPART,
                record.getSessionKey(), VisitStore.parse(record.getSessionStartTime()),
                VisitStore.parse(record.getLastUpdateTime()), rssi);
    }

    public static PPiBeaconVisit createRecordVisit(PPiBeacon beacon, SessionRecord record) {
        return createRecordVisit(beacon, 0, record);
    }

    /** Deletes the session lines at these indices of pp_session.txt. */
    public static void removeRecordVisits(Context context, List<Integer> indices) {
        FileUtil.removeLinesByIndex(context, VisitStore.BEACON_SESSION_FILE, VisitStore.dir(context), indices);
    }
}
