package jp.evvetro.android.obfuscated.visit;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.util.FileUtil;

/**
 * A tag seen with no open tag session: the arrival and its new session line.
 */
public final class TagVisitRecorder {
    private TagVisitRecorder() {
    }

    public static PPiBeaconTagVisit buildTagVisit(PPiBeaconVisit visit, PPiBeaconTag tag) {
        Date now = new Date();
        List<PPiBeaconVisit> visits = new ArrayList<>();
        if (visit != null) {
            visits.add(visit);
        }
        return new PPiBeaconTagVisit(tag, visit, visits, UUID.randomUUID().toString(), now, now);
    }

    public static void recordTagVisit(Context context, String tagId, String beaconId, String sessionId, Date start) {
        FileUtil.appendLine(context, VisitStore.TAG_SESSION_FILE, VisitStore.dir(context),
                VisitStore.tagLine(tagId, sessionId, VisitStore.format(start), start, beaconId), true);
    }
}
