/*
 * Keeps tag-level sessions built from beacon visits, where each stored session record ties a tag
 * id to a comma-separated list of beacon ids, a session id and a start time. handleArrival,
 * handleSighting and handleDeparture react to visit events from BeaconScanTasks. A tag with no
 * session starts a new tag visit, a session can be extended with a beacon or have it removed, and
 * a session is closed once its beacons have left. finishSessions and saveVisits close sessions in
 * bulk from a list of visits. Each start, update and close is stored through the visit stores and
 * logged through ErrorLogger with start, end and dwell time.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.evvetro.android.PPAppleiBeacon;
import jp.evvetro.android.PPPPBeacon;
import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.session.SessionBeacon;
import jp.evvetro.android.obfuscated.session.SessionRecord;
import jp.evvetro.android.obfuscated.beacon.BeaconDataAccess;
import jp.evvetro.android.obfuscated.mapper.BeaconTagMapper;
import jp.evvetro.android.obfuscated.visit.TagVisitFactory;
import jp.evvetro.android.obfuscated.visit.TagVisitRecorder;
import jp.evvetro.android.obfuscated.visit.VisitBuilder;
import jp.evvetro.android.obfuscated.visit.VisitStore;
import jp.evvetro.android.obfuscated.tagvisit.TagVisitStore;
import jp.evvetro.android.obfuscated.model.BeaconData;
import jp.evvetro.android.obfuscated.model.BeaconTag;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.FileUtil;

public final class BeaconVisitSessionTasks extends BeaconTaskBase {
    /**
     * Builds visits for a tag's other beacons that still appear in the stored session keys. Each
     * non-null tag entry whose beaconDataId differs from excludeBeaconId is checked against every
     * non-empty session key. On a matching beacon id, the id is split into three parts to look up
     * stored beacon data, and a visit with value 0 is built from it. Ids that do not split are
     * skipped.
     */
    private static List<PPiBeaconVisit> collectOtherVisits(Context context, List<BeaconTag> beaconTags,
                                                            List<String> sessionKeys, String excludeBeaconId) {
        List<PPiBeaconVisit> result = new ArrayList<>();
        for (BeaconTag beaconTag : beaconTags) {
            if (beaconTag == null) continue;
            if (beaconTag.beaconDataId.equals(excludeBeaconId)) continue;
            for (String sessionKey : sessionKeys) {
                if (TextUtils.isEmpty(sessionKey)) continue;
                SessionBeacon sessionBeacon = parseBeaconEntry(sessionKey);
                if (beaconTag.beaconDataId.equals(sessionBeacon.getBeaconId())) {
                    String[] idParts = splitBeaconKey(beaconTag.beaconDataId);
                    if (idParts == null) continue;
                    BeaconData beaconData = BeaconDataAccess.findBeaconData(context, idParts[0], idParts[1], idParts[2], beaconTag.beaconDataId);
                    if (beaconData != null) {
                        PPiBeaconVisit visit = VisitStore.createVisit(beaconData, sessionBeacon, 0);
                        result.add(visit);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Starts a tag visit for a tag with no session: the visit is built, saved, recorded with its
     * session id and start time, and logged as an enter event. logEnterPP is used only when the
     * visit's beacon is a PPPPBeacon. It ends with refreshSessions, which closes sessions whose
     * visits the tracker reports.
     */
    private static void updateTagVisit(Context context, String beaconId, PPiBeaconTag tag, PPiBeaconVisit visit) {
        PPiBeaconTagVisit tagVisit = TagVisitRecorder.buildTagVisit(visit, tag);
        TagVisitStore.saveTagVisit(context, tagVisit);
        TagVisitRecorder.recordTagVisit(context, tag.getTagId(), beaconId, tagVisit.getBeaconTagSessionID(), tagVisit.getStartTime());
        long start = DateFormatter.toTimestamp(tagVisit.getStartTime());
        long end = DateFormatter.toTimestamp(tagVisit.getLastUpdateTime());
        if (visit == null || !(visit.getPPiBeacon() instanceof PPPPBeacon)) {
            ErrorLogger.logEnter(context, tag.getTagId(), tagVisit.getBeaconTagSessionID(), String.valueOf(start), String.valueOf(end), String.valueOf(tagVisit.getDwellTime()));
        } else {
            ErrorLogger.logEnterPP(context, tag.getTagId(), tagVisit.getBeaconTagSessionID(), String.valueOf(start), String.valueOf(end), String.valueOf(tagVisit.getDwellTime()));
        }
        BeaconScanTasks.refreshSessions(context);
    }

    /**
     * With no stored session ids, every tag of the beacon starts a new tag visit. Otherwise a tag
     * with no matching session key starts a visit, and a tag that has one extends that session
     * with this beacon.
     */
    public static void handleArrival(Context context, String beaconId, PPiBeaconVisit visit) {
        List<String> sessions = loadSessionIds(context);
        if (sessions == null || sessions.size() == 0) {
            updateAllTags(context, beaconId, visit);
            return;
        }
        for (PPiBeaconTag tag : visit.getPPiBeacon().getTags()) {
            String key = findSessionKeyForTag(sessions, tag.getTagId());
            if (TextUtils.isEmpty(key)) {
                updateTagVisit(context, beaconId, tag, visit);
            } else {
                SessionRecord record = parseSessionRecord(key);
                updateSessionForTag(context, record, visit, beaconId, tag);
            }
        }
    }

    /**
     * Closes stored sessions against the given visits, then deletes pp_t_session.txt in the
     * session directory, even when the list is empty or there are no sessions.
     */
    public static void saveVisits(Context context, List<PPiBeaconVisit> visits) {
        if (visits != null && visits.size() > 0) {
            List<String> sessions = loadSessionIds(context);
            if (sessions != null && sessions.size() != 0) {
                for (String key : sessions) {
                    processSessionVisits(context, visits, key);
                }
            }
        }
        FileUtil.deleteFile(context, "pp_t_session.txt", FileUtil.getDataDirPath(context, "/files/ppsdk2/session/"));
    }

    /**
     * Decides for one stored session which visits end it. If the tag id has no beacon tag data,
     * the visits whose beacon id appears in the record are gathered and the session is closed at
     * once under a bare tag with empty name and kind.
     */
    private static void processSessionVisits(Context context, List<PPiBeaconVisit> visits, String sessionKey) {
        SessionRecord record = parseSessionRecord(sessionKey);
        List<BeaconTag> beaconTags = BeaconDataAccess.getBeaconTagsById(context, record.getTagId());
        if (beaconTags == null || beaconTags.size() == 0) {
            List<PPiBeaconVisit> others = new ArrayList<>();
            for (PPiBeaconVisit visit : visits) {
                if (visit == null) continue;
                String beaconId = visit.getPPiBeacon().getBeaconID();
                // The record's ids are tested as one joined string, so this is a substring test
                // rather than a match on a whole id.
                if (record.getBeaconIds().contains(beaconId)) others.add(visit);
            }
            PPiBeaconTag tag = new PPiBeaconTag(record.getTagId(), "", "");
            PPiBeaconTagVisit tagVisit = TagVisitFactory.createTagVisit(tag, null, others, record);
            finishTagVisit(tagVisit, context);
            return;
        }
        String[] sessionBeaconKeys = record.getBeaconIds().split(",");
        if (sessionBeaconKeys == null || sessionBeaconKeys.length == 0) return;
        List<PPiBeaconVisit> matchedVisits = new ArrayList<>();
        List<String> remainingBeaconKeys = new ArrayList<>();
        // A visit qualifies when its beacon has no tags or one of its tags equals the record's tag
        // id; it is then added once for each session key that equals its beacon id.
        for (PPiBeaconVisit visit : visits) {
            if (visit == null || visit.getPPiBeacon() == null) continue;
            boolean matchesTag = false;
            List<PPiBeaconTag> tags = visit.getPPiBeacon().getTags();
            if (tags == null || visit.getPPiBeacon().getTags().size() == 0) {
                matchesTag = true;
            } else {
                for (PPiBeaconTag t : visit.getPPiBeacon().getTags()) {
                    if (t.getTagId().equals(record.getTagId())) {
                        matchesTag = true;
                    }
                }
            }
            if (matchesTag) {
                for (String key : sessionBeaconKeys) {
                    String beaconId = visit.getPPiBeacon().getBeaconID();
                    if (record.getBeaconIds().contains(beaconId)) {
                        if (key.equals(beaconId)) matchedVisits.add(visit);
                    }
                }
            }
        }
        // Session keys with no matched visit stay in the session. Example: ids "a,b,c" with visits
        // for a and c leave [b].
        if (matchedVisits.size() > 0) {
            for (String key : sessionBeaconKeys) {
                boolean finished = false;
                for (PPiBeaconVisit matched : matchedVisits) {
                    if (key.equals(matched.getPPiBeacon().getBeaconID())) finished = true;
                }
                if (!finished) remainingBeaconKeys.add(key);
            }
        }
        // Finds the tag entry whose beaconTagId equals the record's tag id, which gives the id,
        // name and kind for the tag visit.
        BeaconTag beaconInfo = findBeaconInfoById(beaconTags, record.getTagId());
        PPiBeaconTag ppTag = new PPiBeaconTag(beaconInfo.beaconTagId, beaconInfo.beaconTagName, beaconInfo.beaconKind);
        PPiBeaconTagVisit tagVisit = TagVisitFactory.createTagVisit(ppTag, null, matchedVisits, record);
        // If every key matched, the session is closed. If some remain, the record is rewritten
        // with only those beacons and an update is logged. When nothing matched,
        // remainingBeaconKeys stays empty and neither branch runs.
        if (sessionBeaconKeys.length == matchedVisits.size()) {
            finishTagVisit(tagVisit, context);
        } else if (remainingBeaconKeys.size() > 0) {
            VisitStore.updateSessionBeacons(context, record.getTagId(), remainingBeaconKeys, record.getSessionId(), record.getSessionStartTime(), new Date());
            long start = DateFormatter.toTimestamp(tagVisit.getStartTime());
            long end = DateFormatter.toTimestamp(tagVisit.getLastUpdateTime());
            PPiBeaconVisit ppiVisit = tagVisit.getPpiBeaconVisit();
            if (ppiVisit == null || !(ppiVisit.getPPiBeacon() instanceof PPPPBeacon)) {
                ErrorLogger.logUpdate(context, ppTag.getTagId(), tagVisit.getBeaconTagSessionID(), String.valueOf(start), String.valueOf(end), String.valueOf(tagVisit.getDwellTime()));
            } else {
                ErrorLogger.logUpdatePP(context, ppTag.getTagId(), tagVisit.getBeaconTagSessionID(), String.valueOf(start), String.valueOf(end), String.valueOf(tagVisit.getDwellTime()));
            }
        }
    }

    /**
     * Extends a session with a beacon's visit, returning at once unless the record exists and
     * belongs to this tag. The visit is combined with visits for the tag's other beacons still in
     * the session keys and merged into the stored tag visit. The record is then rewritten with the
     * current time, adding the beacon id if it is not already listed.
     */
    private static void updateSessionForTag(Context context, SessionRecord record, PPiBeaconVisit visit, String beaconId, PPiBeaconTag tag) {
        if (record == null || !record.getTagId().equals(tag.getTagId())) return;
        String beaconIds = record.getBeaconIds();
        List<String> beaconList = new ArrayList<>();
        beaconList.addAll(Arrays.asList(beaconIds.split(",")));
        List<PPiBeaconVisit> allVisits = new ArrayList<>();
        allVisits.add(visit);
        List<String> sessions = loadSessionKeys(context);
        if (sessions != null && sessions.size() > 0) {
            List<BeaconTag> tags = BeaconDataAccess.getBeaconTagsById(context, tag.getTagId());
            if (tags != null && tags.size() > 0) {
                List<PPiBeaconVisit> others = collectOtherVisits(context, tags, sessions, beaconId);
                if (others != null && others.size() > 0) {
                    allVisits.addAll(others);
                }
            }
        }
        PPiBeaconTagVisit tagVisit = VisitStore.createTagSession(tag, visit, allVisits, record);
        TagVisitStore.mergeTagVisit(context, tagVisit);
        // Substring check on the joined ids; example: with ids "a,b" and beaconId "b" nothing is
        // added, so the list stays [a, b].
        if (!beaconIds.contains(beaconId)) {
            beaconList.add(beaconId);
        }
        if (beaconList.size() == 0) return;
        VisitStore.updateSessionBeacons(context, record.getTagId(), beaconList, record.getSessionId(), record.getSessionStartTime(), new Date());
        long start = DateFormatter.toTimestamp(tagVisit.getStartTime());
        long end = DateFormatter.toTimestamp(tagVisit.getLastUpdateTime());
        if (visit == null || !(visit.getPPiBeacon() instanceof PPPPBeacon)) {
            ErrorLogger.logUpdate(context, tag.getTagId(), tagVisit.getBeaconTagSessionID(), String.valueOf(start), String.valueOf(end), String.valueOf(tagVisit.getDwellTime()));
        } else {
            ErrorLogger.logUpdatePP(context, tag.getTagId(), tagVisit.getBeaconTagSessionID(), String.valueOf(start), String.valueOf(end), String.valueOf(tagVisit.getDwellTime()));
        }
    }

    /**
     * Rewrites the session without beaconId, comparing each split key exactly; example: "a,b"
     * without "b" leaves [a]. If nothing would remain, the record is not rewritten.
     */
    private static void removeBeaconFromSession(Context context, SessionRecord record, String beaconId) {
        List<String> remaining = new ArrayList<>();
        String[] beaconKeys = record.getBeaconIds().split(",");
        for (String key : beaconKeys) {
            if (!key.equals(beaconId)) remaining.add(key);
        }
        if (remaining.size() == 0) return;
        VisitStore.updateSessionBeacons(context, record.getTagId(), remaining, record.getSessionId(), record.getSessionStartTime(), new Date());
    }

    /**
     * The stored visit is closed and its entry deleted by session id before the leave event is
     * logged. The PP variant is chosen by tag kind "p", not by beacon class, and a null tag is
     * logged with a null tag id.
     */
    private static void finishTagVisit(PPiBeaconTagVisit tagVisit, Context context) {
        TagVisitStore.closeTagVisit(context, tagVisit);
        TagVisitFactory.deleteTagVisit(context, tagVisit.getBeaconTagSessionID());
        long start = DateFormatter.toTimestamp(tagVisit.getStartTime());
        long end = DateFormatter.toTimestamp(tagVisit.getLastUpdateTime());
        PPiBeaconTag ppTag = tagVisit.getPPiBeaconTag();
        String tagId = ppTag != null ? ppTag.getTagId() : null;
        if (ppTag == null || !TextUtils.equals(ppTag.getTagKind(), "p")) {
            ErrorLogger.logLeave(context, tagId, tagVisit.getBeaconTagSessionID(), String.valueOf(start), String.valueOf(end), String.valueOf(tagVisit.getDwellTime()));
        } else {
            ErrorLogger.logLeavePP(context, tagId, tagVisit.getBeaconTagSessionID(), String.valueOf(start), String.valueOf(end), String.valueOf(tagVisit.getDwellTime()));
        }
    }

    /**
     * Rebuilds visits for the beacons a session lists. It skips empty ids, excludeBeaconId, ids
     * that do not split and ids with no stored beacon data. It returns an empty list when the
     * record lists no ids or there are no stored session keys.
     */
    private static List<PPiBeaconVisit> collectSessionVisits(Context context, SessionRecord record, String excludeBeaconId) {
        String[] beaconIds = record.getBeaconIds().split(",");
        List<PPiBeaconVisit> result = new ArrayList<>();
        if (beaconIds == null || beaconIds.length == 0) return result;
        List<String> sessions = loadSessionKeys(context);
        if (sessions == null || sessions.size() == 0) return result;
        for (String key : beaconIds) {
            if (TextUtils.isEmpty(key) || key.equals(excludeBeaconId)) continue;
            String[] idParts = splitBeaconKey(key);
            if (idParts == null) continue;
            BeaconData beaconData = BeaconDataAccess.findBeaconData(context, idParts[0], idParts[1], idParts[2], key);
            if (beaconData == null) continue;
            String sessionKey = findSessionKey(sessions, key);
            SessionBeacon sessionBeacon = parseBeaconEntry(sessionKey);
            List<PPiBeaconTag> ppTags = BeaconTagMapper.map(beaconData.tags);
            int major = 0;
            int minor = 0;
            // Major and minor default to 0 when not numeric; example: parts ["u","5","x"] give
            // major 5 and minor 0, because major is assigned before parsing minor fails.
            try {
                major = Integer.valueOf(idParts[1]);
                minor = Integer.valueOf(idParts[2]);
            } catch (NumberFormatException ignored) {
            }
            PPAppleiBeacon ppBeacon = new PPAppleiBeacon(idParts[0], major, minor, beaconData.beaconName, ppTags);
            PPiBeaconVisit visit = VisitBuilder.buildAppleVisit(ppBeacon, 0, sessionBeacon);
            result.add(visit);
        }
        return result;
    }

    /**
     * A null context or visit returns with no effect. With no stored session ids, every tag starts
     * a visit. Otherwise tags that match no stored record start visits first, and then every
     * record is updated.
     */
    public static void handleSighting(Context context, String beaconId, PPiBeaconVisit visit) {
        if (context == null || visit == null) return;
        List<String> sessions = loadSessionIds(context);
        if (sessions == null || sessions.size() == 0) {
            updateAllTags(context, beaconId, visit);
            return;
        }

        List<PPiBeaconTag> tags = visit.getPPiBeacon().getTags();
        if (tags != null) {
            for (PPiBeaconTag tag : tags) {
                boolean found = false;
                for (String key : sessions) {
                    SessionRecord record = parseSessionRecord(key);
                    if (TextUtils.equals(tag.getTagId(), record.getTagId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    updateTagVisit(context, beaconId, tag, visit);
                }
            }
        }

        for (String key : sessions) {
            SessionRecord record = parseSessionRecord(key);
            // An untagged beacon closes a session it alone holds through processSessionVisits, or
            // is removed from a session it shares. A tagged beacon extends each record through
            // updateSessionForTag, which ignores records of other tags.
            if (visit.getPPiBeacon().getTags() == null || visit.getPPiBeacon().getTags().size() == 0) {
                String beaconIds = record.getBeaconIds();
                if (TextUtils.equals(beaconIds, beaconId)) {
                    List<PPiBeaconVisit> single = new ArrayList<>();
                    single.add(visit);
                    processSessionVisits(context, single, key);
                } else if (beaconIds.contains(beaconId)) {
                    removeBeaconFromSession(context, record, beaconId);
                }
            } else {
                for (PPiBeaconTag tag : visit.getPPiBeacon().getTags()) {
                    updateSessionForTag(context, record, visit, beaconId, tag);
                }
            }
        }
    }

    /**
     * Nothing happens without stored session ids. With visits, each session is matched against
     * them. Without visits, only sessions whose tag has no beacon tag data are closed, using
     * visits rebuilt from the beacons the record lists, and sessions of known tags stay open.
     */
    public static void finishSessions(Context context, List<PPiBeaconVisit> visits) {
        List<String> sessions = loadSessionIds(context);
        if (sessions == null || sessions.size() == 0) return;
        for (String key : sessions) {
            if (visits != null && visits.size() != 0) {
                processSessionVisits(context, visits, key);
            } else {
                SessionRecord record = parseSessionRecord(key);
                List<BeaconTag> tags = BeaconDataAccess.getBeaconTagsById(context, record.getTagId());
                if (tags != null && tags.size() != 0) continue;
                List<String> beaconKeys = Arrays.asList(record.getBeaconIds().split(","));
                if (beaconKeys == null || beaconKeys.size() == 0) continue;
                List<PPiBeaconVisit> collected = collectSessionVisits(context, record, null);
                PPiBeaconTag tag = new PPiBeaconTag(record.getTagId(), "", "");
                PPiBeaconTagVisit tagVisit = TagVisitFactory.createTagVisit(tag, null, collected, record);
                finishTagVisit(tagVisit, context);
            }
        }
    }

    /**
     * Returns the first entry whose beaconTagId equals the given id, or null; callers pass the
     * record's tag id.
     */
    private static BeaconTag findBeaconInfoById(List<BeaconTag> beaconTags, String beaconId) {
        for (BeaconTag bt : beaconTags) {
            if (beaconId.equals(bt.beaconTagId)) return bt;
        }
        return null;
    }

    /**
     * Nothing happens without stored session ids. An untagged beacon closes a session it alone
     * holds or is removed from a shared one. For a tagged beacon, a tag's session is closed when
     * this beacon is its only id, with its other listed beacons rebuilt as visits; otherwise it
     * goes through updateSessionForTag.
     */
    public static void handleDeparture(Context context, String beaconId, PPiBeaconVisit visit) {
        List<String> sessions = loadSessionIds(context);
        if (sessions == null || sessions.size() == 0) return;
        if (visit.getPPiBeacon() == null || visit.getPPiBeacon().getTags() == null || visit.getPPiBeacon().getTags().size() == 0) {
            for (String key : sessions) {
                SessionRecord record = parseSessionRecord(key);
                if (TextUtils.equals(record.getBeaconIds(), beaconId)) {
                    List<PPiBeaconVisit> single = new ArrayList<>();
                    single.add(visit);
                    processSessionVisits(context, single, key);
                } else if (record.getBeaconIds().contains(beaconId)) {
                    removeBeaconFromSession(context, record, beaconId);
                }
            }
        } else {
            for (PPiBeaconTag tag : visit.getPPiBeacon().getTags()) {
                String key = findSessionKeyForTag(sessions, tag.getTagId());
                // A null key means the tag has no session, so it is skipped.
                if (key == null) continue;
                SessionRecord record = parseSessionRecord(key);
                if (TextUtils.equals(record.getBeaconIds(), beaconId)) {
                    // The close steps follow finishTagVisit, but here the PP log variant is chosen
                    // by beacon class instead of tag kind.
                    List<PPiBeaconVisit> others = collectSessionVisits(context, record, beaconId);
                    PPiBeaconTagVisit tagVisit = TagVisitFactory.createTagVisit(tag, visit, others, record);
                    TagVisitStore.closeTagVisit(context, tagVisit);
                    TagVisitFactory.deleteTagVisit(context, tagVisit.getBeaconTagSessionID());
                    long start = DateFormatter.toTimestamp(tagVisit.getStartTime());
                    long end = DateFormatter.toTimestamp(tagVisit.getLastUpdateTime());
                    if (visit == null || !(visit.getPPiBeacon() instanceof PPPPBeacon)) {
                        ErrorLogger.logLeave(context, tag.getTagId(), tagVisit.getBeaconTagSessionID(), String.valueOf(start), String.valueOf(end), String.valueOf(tagVisit.getDwellTime()));
                    } else {
                        ErrorLogger.logLeavePP(context, tag.getTagId(), tagVisit.getBeaconTagSessionID(), String.valueOf(start), String.valueOf(end), String.valueOf(tagVisit.getDwellTime()));
                    }
                } else {
                    updateSessionForTag(context, record, visit, beaconId, tag);
                }
            }
        }
    }

    /**
     * Starts a tag visit for each of the beacon's tags, and each one ends with refreshSessions.
     */
    private static void updateAllTags(Context context, String beaconId, PPiBeaconVisit visit) {
        for (PPiBeaconTag tag : visit.getPPiBeacon().getTags()) {
            updateTagVisit(context, beaconId, tag, visit);
        }
    }
}
