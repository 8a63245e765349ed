package jp.evvetro.android.obfuscated.visit;

import android.content.Context;

import java.util.Date;
import java.util.List;

import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.util.FileUtil;

/**
 * The tag visit of an open tag session, and the removal of its line.
 */
public final class TagVisitFactory {
    private TagVisitFactory() {
    }

    /**
     * @param visit the beacon visit that caused this, or null
     * @param visits the session's beacon visits
     */
    public static PPiBeaconTagVisit createTagVisit(PPiBeaconTag tag, PPiBeaconVisit visit, List<PPiBeaconVisit> visits, SessionRecord record) {
        return new PPiBeaconTagVisit(tag, visit, visits, record.getSessionId(),
                VisitStore.parse(record.getSessionStartTime()), new Date());
    }

    /** Removes the tag session lines that contain the key (a session id). */
    public static void deleteTagVisit(Context context, String key) {
        FileUtil.removeLinesContaining(context, VisitStore.TAG_SESSION_FILE, VisitStore.dir(context), key);
    }
}
