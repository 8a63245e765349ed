/*
 * Decides, for one tag event, which server-defined notices to show, and records what was shown.
 * notifyTag checks the OS notification setting and a fresh locally stored frequency rule, and
 * stores the sdkCall flag in prefs. When online it loads the notice list directly; when offline it
 * calls sendTagReport. execute and executeWithNotificationList take a response string later and
 * read sdkCall back from prefs. processNotifications filters each notice by targeting, frequency
 * and NG time, shows or queues the ones that pass, and updates counters in the
 * "pp_notification_data" prefs and in the notification table. At most one failure code is sent to
 * a listener when nothing is shown.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.evvetro.android.PPElementInf;
import jp.evvetro.android.PPErrorCause;
import jp.evvetro.android.PPSettingsManager;
import jp.evvetro.android.PPTagInf;
import jp.evvetro.android.notification.NotificationCreator;
import jp.evvetro.android.notification.NotificationData;
import jp.evvetro.android.notification.NoticeResponse;
import jp.evvetro.android.obfuscated.database.NotificationTable;
import jp.evvetro.android.obfuscated.model.NotificationEntry;
import jp.evvetro.android.obfuscated.frequency.FrequencyChecker;
import jp.evvetro.android.obfuscated.frequency.AppFrequencyConfig;
import jp.evvetro.android.obfuscated.frequency.FrequencyConfigStore;
import jp.evvetro.android.obfuscated.listener.ErrorReporter;
import jp.evvetro.android.obfuscated.sender.NotificationListenerSender;
import jp.evvetro.android.obfuscated.sender.SdkManagerListenerSender;
import jp.evvetro.android.obfuscated.poi.PoiConfig;
import jp.evvetro.android.obfuscated.prefs.NotificationPrefs;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.provider.TableProvider;
import jp.evvetro.android.obfuscated.queue.AppDataNoticeQueue;
import jp.evvetro.android.obfuscated.request.NoticeListRequest;
import jp.evvetro.android.obfuscated.request.UserInfoLoader;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.segment.SegmentGroup;
import jp.evvetro.android.obfuscated.util.ConnectivityChecker;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.NumericChecker;
import jp.evvetro.android.obfuscated.util.PushUtil;

public final class NotificationTask {
    /**
     * Returns 0 for a null context so callers can compare it with a daily limit without a guard.
     * notifyTag resets the stored value to 0 when last_noticed_date is not today.
     */
    private static int getNoticedCountDaily(Context context) {
        if (context == null) {
            return 0;
        }
        return PrefsStore.getInt(context, "pp_notification_data", "noticed_count_daily", 0);
    }

    /**
     * Exactly one listener gets the code: the SDK manager listener when the flow was started as an
     * SDK call, otherwise the notification listener.
     */
    private static void notifyFailure(int errorCode, boolean sdkCall) {
        if (sdkCall) {
            new SdkManagerListenerSender().notifyServiceStartFailed(errorCode);
        } else {
            new NotificationListenerSender().sendFailureNotice(errorCode);
        }
    }

    /**
     * The timestamp is written with milliseconds, but isToday parses only the "yyyy/MM/dd
     * HH:mm:ss" prefix, because SimpleDateFormat.parse(String) ignores trailing text. The per-id
     * count and date are kept only for numeric ids. The daily count and the second counter are
     * written exactly as passed in.
     */
    private static void saveNoticeState(Context context, int noticedCount, int databaseErrorCount, String notificationId) {
        String now = DateFormatter.formatNow("yyyy/MM/dd HH:mm:ss.SSS");
        if (NumericChecker.isNumeric(notificationId)) {
            String key = String.valueOf(notificationId);
            if (key != null) {
                PrefsStore.setInt(context, "pp_notification_data", key, NotificationPrefs.getNotificationCount(context, key) + 1);
            }
            NotificationPrefs.setNotificationDate(context, key, now);
        }
        NotificationPrefs.setDailyCount(context, noticedCount);
        NotificationPrefs.setTotalCount(context, databaseErrorCount);
        if (!(context == null || now == null)) {
            PrefsStore.setString(context, "pp_notification_data", "last_noticed_date", now);
        }
    }

    /**
     * Requires a non-empty list whose first entry holds the shared frequency rule. The list is
     * changed in place by removing that entry. handleNotificationInfo only passes lists with at
     * least two entries. A null userInfo makes every location or member-group condition fail in
     * matchesTargeting.
     */
    private void processNotifications(Context context, List<NotificationData> list, PPTagInf tagInfo, HashMap<String, String[]> userInfo, boolean sdkCall) {
        // The first entry only carries the shared frequency rule
        AppFrequencyConfig frequency = list.get(0).getFrequency();
        list.remove(0);
        // APPDATA_ONLY notices are collected here and replace the app-data queue after the loop.
        List<NotificationData> appDataList = new ArrayList<>();
        // These three flags pick the single failure code sent after the loop.
        boolean noticed = false;
        boolean frequencyBlocked = false;
        boolean otherError = false;
        for (NotificationData notificationData : list) {
            // The count is re-read on each pass because saveNoticeState raises it after each shown
            // notice. For example, with a daily limit of 2 and a count of 1, the first notice
            // passes and stores 2, and the next one is blocked.
            int noticedCount = getNoticedCountDaily(context);
            // The shared rule is checked against the global last_noticed_date. If it fails, the
            // notice goes to the else branch, which reports FREQUENCY and marks frequencyBlocked.
            if (isWithinFrequencyLimit(frequency, noticedCount, getLastNoticedDate(context)) && isWithinAllowedTime(frequency)) {
                notificationData.setSdkCall(sdkCall);
                String notificationId = notificationData.getNotificationId();
                String notificationDate = NotificationPrefs.getNotificationDate(context, notificationId);
                // A stored date from an earlier day is cleared in prefs, but the local
                // notificationDate keeps the value that was read. The non-empty check below still
                // sees that old value.
                if (!isToday(notificationDate)) {
                    NotificationPrefs.clearNotificationDate(context, notificationId);
                }
                int result;
                // Every path in this block sets result. The break statements jump straight to the
                // result handling after the block.
                check:
                {
                    if (matchesTargeting(context, notificationData, userInfo)) {
                        PPErrorCause errorCause;
                        PPElementInf element = tagInfo.getElement();
                        NotificationEntry notificationEntry = null;
                        String kind;
                        String tagId;
                        String elementId;
                        // Without an element, kind, tag id and element id are all passed as null
                        // to the notification and to the impression log.
                        if (element != null) {
                            kind = element.getKind();
                            tagId = tagInfo.getTagId();
                            elementId = element.getId();
                        } else {
                            kind = null;
                            tagId = null;
                            elementId = null;
                        }
                        int databaseErrorCount;
                        if (context == null) {
                            databaseErrorCount = 0;
                        } else {
                            databaseErrorCount = PrefsStore.getInt(context, "pp_notification_data", "database_error_count", 0);
                        }
                        // After repeated database failures only the stored preference counts are checked
                        if (databaseErrorCount > 0 && 10 <= databaseErrorCount) {
                            if (!matchesTargeting(context, notificationData, userInfo)) {
                                result = 1004;
                            } else {
                                int noticeCount = NotificationPrefs.getNotificationCount(context, notificationData.getNotificationId());
                                AppFrequencyConfig notificationFrequency = notificationData.getFrequency();
                                // A notice-level rule with no limit shows at once. Otherwise both
                                // the count and interval check and the NG-time check must pass.
                                if (FrequencyChecker.hasNoLimit(notificationFrequency) || (isWithinFrequencyLimit(notificationFrequency, noticeCount, notificationDate) && isWithinAllowedTime(notificationFrequency))) {
                                    NotificationCreator.issueNotification(context, notificationData, kind, tagId, elementId);
                                    // The count is raised before saving so the daily counter
                                    // includes this notice. databaseErrorCount is passed on
                                    // unchanged because no table write happens on this path.
                                    noticedCount++;
                                    saveNoticeState(context, noticedCount, databaseErrorCount, notificationData.getNotificationId());
                                    result = 0;
                                } else {
                                    errorCause = new PPErrorCause(PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY);
                                    ErrorReporter.report(context, errorCause);
                                    result = 1012;
                                }
                            }
                        } else {
                            AppFrequencyConfig notificationFrequency = notificationData.getFrequency();
                            // A missing table leaves notificationEntry null. The notice is then
                            // treated as if it had no table row.
                            NotificationTable findNotificationTable = TableProvider.findNotificationTable(context);
                            if (findNotificationTable != null) {
                                notificationEntry = findNotificationTable.loadByNotificationId(context, notificationId);
                            }
                            // Per-notice limits apply only when the notice has a table row or a
                            // stored date. A notice with neither skips straight to the NG-time
                            // check.
                            if (notificationEntry != null || !TextUtils.isEmpty(notificationDate)) {
                                // The shared rule is used here. When only a date exists and the
                                // entry is null, a positive per-notice limit throws inside the
                                // check, which then returns true.
                                if (!isWithinPerNotificationLimit(frequency, notificationEntry, notificationDate)) {
                                    errorCause = new PPErrorCause(PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_PER_NOTIFICATION);
                                    ErrorReporter.report(context, errorCause);
                                    result = 1012;
                                    break check;
                                }
                                if (notificationFrequency != null) {
                                    // The entry is replaced by the value returned by
                                    // applyFrequency before its openedCount is read.
                                    notificationEntry = FrequencyChecker.applyFrequency(context, notificationEntry, notificationFrequency);
                                    // A limit of 0 means no cap on opens. With a limit of 3 and
                                    // openedCount 3, the notice is blocked.
                                    if (notificationFrequency.getOpenedCountLimit() != 0 && notificationEntry.openedCount >= notificationFrequency.getOpenedCountLimit()) {
                                        errorCause = new PPErrorCause(PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_OPENED_COUNT);
                                        ErrorReporter.report(context, errorCause);
                                        result = 1012;
                                        break check;
                                    }
                                    // The date is read again from prefs instead of using the local
                                    // copy, since it may have been cleared above.
                                    String storedDate = NotificationPrefs.getNotificationDate(context, notificationId);
                                    if (storedDate != null && !isWithinPerNotificationLimit(notificationFrequency, notificationEntry, storedDate)) {
                                        errorCause = new PPErrorCause(PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_PER_NOTIFICATION);
                                        ErrorReporter.report(context, errorCause);
                                        result = 1012;
                                        break check;
                                    }
                                    // The per-id shown count from prefs is checked against this
                                    // notice's own daily limit and interval.
                                    if (!isWithinFrequencyLimit(notificationFrequency, NotificationPrefs.getNotificationCount(context, notificationId), storedDate)) {
                                        errorCause = new PPErrorCause(PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_PER_DAY);
                                        ErrorReporter.report(context, errorCause);
                                        result = 1012;
                                        break check;
                                    }
                                }
                            }
                            // A notice with no rule of its own skips the NG-time check.
                            if (notificationFrequency == null || isWithinAllowedTime(notificationFrequency)) {
                                // Notification-bar notices are issued now. APPDATA_ONLY notices
                                // are queued and logged. Any other type ends with 1004 and no
                                // counters change.
                                if (NotificationData.NotificationType.NOTIFICATION_BAR.equals(notificationData.getType())) {
                                    NotificationCreator.issueNotification(context, notificationData, kind, tagId, elementId);
                                } else {
                                    if (!NotificationData.NotificationType.APPDATA_ONLY.equals(notificationData.getType())) {
                                        result = 1004;
                                        break check;
                                    }
                                    appDataList.add(notificationData);
                                    if (!(context == null || notificationData == null)) {
                                        // The impression log is written on the notification
                                        // handler thread so the loop does not wait for it.
                                        // Exceptions are caught inside run, so a logging failure
                                        // does not affect the result. Primary notices use a
                                        // separate log call.
                                        Runnable impLogTask = new Runnable() {
                                            @Override
                                            public final void run() {
                                                try {
                                                    if (notificationData.isPrimary()) {
                                                        ErrorLogger.saveImpLogPrimary(context, String.valueOf(notificationData.getNotificationId()), notificationData.getTitle(), notificationData.getBody(), "app", kind, tagId, elementId);
                                                        return;
                                                    }
                                                    ErrorLogger.saveImpLog(context, String.valueOf(notificationData.getNotificationId()), notificationData.getTitle(), notificationData.getBody(), "app", kind, tagId, elementId);
                                                } catch (Exception e) {
                                                    StringBuilder stringBuilder = new StringBuilder("[PPTagNotificationTask][saveNotificationImpLog] run : ");
                                                    stringBuilder.append(e.getMessage());
                                                }
                                            }
                                        };
                                        HandlerThreadManager.getInstance(context).runOnNotificationThread(impLogTask);
                                    }
                                }
                                String currentTagId = tagInfo.getTagId();
                                boolean saved;
                                // A first showing inserts a new row with notifiedCount 1 and
                                // resetTime set to today as yyyy-MM-dd. A later showing increments
                                // the existing row and stamps notifiedTime.
                                if (notificationEntry == null) {
                                    List<NotificationEntry> newEntries = new ArrayList<>();
                                    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(new Date());
                                    NotificationEntry newEntry = new NotificationEntry();
                                    newEntry.notificationId = notificationId;
                                    newEntry.notifiedCount = 1;
                                    newEntry.tagId = currentTagId;
                                    newEntry.resetTime = today;
                                    newEntries.add(newEntry);
                                    NotificationTable notificationTable = TableProvider.getNotificationTable(context);
                                    if (notificationTable == null) {
                                        saved = false;
                                    } else {
                                        saved = notificationTable.insertAll(context, newEntries);
                                    }
                                } else {
                                    List<NotificationEntry> updatedEntries = new ArrayList<>();
                                    notificationEntry.notifiedCount++;
                                    notificationEntry.notifiedTime = DateFormatter.formatNow("yyyy/MM/dd HH:mm:ss.SSS");
                                    updatedEntries.add(notificationEntry);
                                    NotificationTable notificationTable = TableProvider.getNotificationTable(context);
                                    if (notificationTable == null) {
                                        saved = false;
                                    } else {
                                        saved = notificationTable.updateAll(context, updatedEntries);
                                    }
                                }
                                // A missing table or a failed insert or update raises the failure
                                // count saved below. For example, 9 becomes 10, and later notices
                                // then take the prefs-only path.
                                if (!saved) {
                                    databaseErrorCount++;
                                }
                                // The notice counts as shown even if the table write failed.
                                saveNoticeState(context, noticedCount + 1, databaseErrorCount, notificationId);
                                result = 0;
                            } else {
                                // The notice's own NG-time window blocks it, which counts as a
                                // frequency block.
                                errorCause = new PPErrorCause(PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_NG_TIME);
                                ErrorReporter.report(context, errorCause);
                                result = 1012;
                            }
                        }
                    } else {
                        result = 1004;
                    }
                }
                // Result 0 marks a shown notice. Any code other than 1012 marks an other error.
                // 1012 falls through to set frequencyBlocked, the same as a failure of the shared
                // rule.
                if (result == 0) {
                    noticed = true;
                    continue;
                }
                if (1012 != result) {
                    otherError = true;
                    continue;
                }
            } else {
                ErrorReporter.report(context, new PPErrorCause(PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY));
            }
            frequencyBlocked = true;
        }
        // No failure is sent if any notice was shown. Frequency blocks take priority over other
        // errors. 1011 is sent only when neither flag was set, for example when the list held
        // nothing after its first entry.
        if (!noticed && frequencyBlocked) {
            notifyFailure(1012, sdkCall);
        } else if (!noticed && otherError) {
            notifyFailure(1004, sdkCall);
        } else if (!noticed && !frequencyBlocked) {
            notifyFailure(1011, sdkCall);
        }
        // The queue is replaced even when appDataList is empty, so app-data notices from an
        // earlier run are dropped.
        AppDataNoticeQueue.clearQueue();
        AppDataNoticeQueue.enqueue(appDataList);
    }

    /**
     * A null response, or a list holding at most the rule entry, ends with 1011. When user info is
     * required, it is loaded fresh when online, and through loadCachedOrDispatch otherwise. A null
     * result stops processing here without sending a failure code.
     */
    private void handleNotificationInfo(Context context, NoticeResponse notificationInfo, PPTagInf tagInfo, boolean sdkCall) {
        if (notificationInfo == null) {
            notifyFailure(1011, sdkCall);
            return;
        }
        List notifications = notificationInfo.getNotifications();
        if (notifications == null || 1 >= notifications.size()) {
            notifyFailure(1011, sdkCall);
            ErrorReporter.report(context, new PPErrorCause(PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.NOTIFICATION_INFO));
        } else if (notificationInfo.requiresUserInfo()) {
            HashMap load;
            UserInfoLoader userInfoLoader = new UserInfoLoader(context);
            if (ConnectivityChecker.isOnline(context)) {
                load = userInfoLoader.load();
            } else {
                load = userInfoLoader.loadCachedOrDispatch(notifications, tagInfo);
            }
            if (load != null) {
                processNotifications(context, notifications, tagInfo, load, sdkCall);
            }
        } else {
            processNotifications(context, notifications, tagInfo, null, sdkCall);
        }
    }

    /**
     * Each condition type applies only when the notice defines it, and every one that applies must
     * pass. Segment groups are tried in turn, and the first group that matches accepts the notice.
     * A group without require-all matches when any user value equals any listed value. A
     * require-all group needs every key to match.
     */
    private boolean matchesTargeting(Context context, NotificationData notificationData, HashMap<String, String[]> userInfo) {
        if (notificationData.getUserConditions() != null) {
            List<SegmentGroup> userConditions = notificationData.getUserConditions();
            HashMap<String, String> userDataHash = PPSettingsManager.getUserDataHash(context);
            // Any single condition may match; a require-all condition needs every key fully matched
            boolean matched = false;
            conditions:
            for (SegmentGroup userCondition : userConditions) {
                int matchedKeys = 0;
                for (Map.Entry<String, String[]> entry : userCondition.entrySet()) {
                    String[] values = entry.getValue();
                    String userValue = userDataHash.get(entry.getKey());
                    // Keys missing from the user data are skipped, so they never count toward a
                    // require-all group. A require-all group with no keys still matches, since 0
                    // equals 0.
                    if (userValue == null) {
                        continue;
                    }
                    int matchedValues = 0;
                    for (String value : values) {
                        if (userValue.equals(value)) {
                            matchedValues++;
                            if (!userCondition.isRequireAll()) {
                                matched = true;
                                break conditions;
                            }
                        }
                    }
                    // The user has one value per key, so a key counts only if every listed value
                    // equals it. For example, ["a"] with user "a" counts, but ["a","b"] with user
                    // "a" gives 1 of 2 and does not.
                    if (userCondition.isRequireAll() && matchedValues == values.length) {
                        matchedKeys++;
                    }
                }
                if (userCondition.isRequireAll() && matchedKeys == userCondition.keySet().size()) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        if (notificationData.getLocationCondition() != null) {
            PoiConfig locationCondition = notificationData.getLocationCondition();
            boolean matched = false;
            // The user info must hold at least one of home, work or other. Each area name is
            // lower-cased with the default locale and used as a key into userInfo. The condition
            // matches when any id under that key equals the condition's area id.
            if (userInfo != null && (userInfo.get("home") != null || userInfo.get("work") != null || userInfo.get("other") != null)) {
                areas:
                for (String areaName : locationCondition.getAreaNames()) {
                    if (userInfo.get(areaName.toLowerCase(Locale.getDefault())) != null) {
                        String[] areaIds = userInfo.get(areaName.toLowerCase(Locale.getDefault()));
                        for (String areaId : areaIds) {
                            if (areaId.equals(locationCondition.getAreaId())) {
                                matched = true;
                                break areas;
                            }
                        }
                    }
                }
            }
            if (!matched) {
                return false;
            }
        }
        if (notificationData.getMemberGroupId() != null) {
            String memberGroupId = notificationData.getMemberGroupId();
            boolean matched = false;
            // The notice matches only if its group id appears in the user info list under
            // member_group_id.
            if (!(userInfo == null || userInfo.get("member_group_id") == null)) {
                for (String groupId : userInfo.get("member_group_id")) {
                    if (groupId.equals(memberGroupId)) {
                        matched = true;
                        break;
                    }
                }
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both values are reduced to the start of their day in the default time zone and then
     * compared. A null, empty or unparsable input returns false.
     */
    private static boolean isToday(String date) {
        if (date == null) {
            return false;
        }
        try {
            if (TextUtils.isEmpty(date)) {
                return false;
            }
            TimeZone timeZone = TimeZone.getDefault();
            SimpleDateFormat stampFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            stampFormat.setTimeZone(timeZone);
            Date stampDay = stampFormat.parse(date);
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTime(stampDay);
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            stampDay = dayFormat.parse(dayFormat.format(calendar.getTime()));
            Date today = dayFormat.parse(dayFormat.format(new Date()));
            if (today.getTime() == stampDay.getTime()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.getLocalizedMessage();
            return false;
        }
    }

    /**
     * Returns false only when an NG window is set and the current time is inside it. Empty values,
     * or "00:00" to "00:00", mean no window. Any exception, including a null rule, returns true.
     */
    private static boolean isWithinAllowedTime(AppFrequencyConfig frequencyRule) {
        try {
            String ngStartTime = frequencyRule.getNgStartTime();
            String ngEndTime = frequencyRule.getNgEndTime();
            // "00:00" to "00:00" means no NG time is set
            boolean hasNgTime = !TextUtils.isEmpty(ngStartTime) && !TextUtils.isEmpty(ngEndTime)
                    && (!ngStartTime.equals("00:00") || !ngEndTime.equals("00:00"));
            if (hasNgTime && DateFormatter.isNowBetween(ngStartTime, ngEndTime)) {
                return false;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return true;
    }

    /**
     * A daily limit of 0 or less means no cap; with a limit of 3, a count of 3 is blocked. An
     * interval of 30 blocks while 30 minutes or less have passed since lastNoticedDate. The 60000L
     * literal keeps the multiplication in long. A null rule throws and returns true.
     */
    private static boolean isWithinFrequencyLimit(AppFrequencyConfig frequencyRule, int noticedCount, String lastNoticedDate) {
        try {
            int dailyLimit = frequencyRule.getDailyLimit();
            if (dailyLimit > 0 && dailyLimit <= noticedCount) {
                return false;
            }
            int intervalMinutes = frequencyRule.getIntervalMinutes();
            if (intervalMinutes > 0 && lastNoticedDate != null && DateFormatter.elapsedMillis(lastNoticedDate) <= intervalMinutes * 60000L) {
                return false;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return true;
    }

    /**
     * Blocks when the notice has reached a positive per-notice limit, or when a positive
     * per-notice interval has not yet passed since noticedDate. Any exception returns the initial
     * true.
     */
    private static boolean isWithinPerNotificationLimit(AppFrequencyConfig frequencyRule, NotificationEntry notificationEntry, String noticedDate) {
        boolean within = true;
        try {
            int perNotificationLimit = frequencyRule.getPerNotificationLimit();
            if (perNotificationLimit <= 0 || perNotificationLimit > notificationEntry.notifiedCount) {
                int perNotificationIntervalMinutes = frequencyRule.getPerNotificationIntervalMinutes();
                if (perNotificationIntervalMinutes <= 0 || DateFormatter.elapsedMillis(noticedDate) > perNotificationIntervalMinutes * 60000L) {
                    return within;
                }
            }
            within = false;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return within;
    }

    private static String getLastNoticedDate(Context context) {
        return context == null ? null : PrefsStore.getString(context, "pp_notification_data", "last_noticed_date");
    }

    /**
     * Parses a notice-list response and handles it with the sdkCall flag that notifyTag stored in
     * prefs.
     */
    public final void execute(Context context, String response, HashMap<String, Object> params) {
        PPTagInf tagInfo = (PPTagInf) params.get("tagInfo");
        NoticeResponse noticeResponse = new NoticeListRequest(context).parseResponse(response);
        Boolean savedSdkCall = Boolean.valueOf(PrefsStore.getBoolean(context, "PPTagNotificationTask", "sdkCall"));
        boolean sdkCall = savedSdkCall.booleanValue();
        handleNotificationInfo(context, noticeResponse, tagInfo, sdkCall);
    }

    /**
     * A null context or tag gives 1001, and disabled notifications give 1010. On a new day, the
     * daily count and the second counter are reset before any check. The local frequency check
     * runs only with a rule stored less than an hour ago: 59 minutes is checked, 60 is skipped.
     * sdkCall is saved before any request so the later entry points can read it back.
     */
    public final void notifyTag(Context context, PPTagInf tagInfo, boolean sdkCall) {
        if (context == null || tagInfo == null) {
            notifyFailure(1001, sdkCall);
            return;
        }
        if (PushUtil.isNotificationEnabled(context)) {
            int noticedCount;
            String lastNoticedDate = getLastNoticedDate(context);
            boolean isToday = isToday(lastNoticedDate);
            if (isToday) {
                noticedCount = getNoticedCountDaily(context);
            } else {
                NotificationPrefs.setDailyCount(context, 0);
                NotificationPrefs.setTotalCount(context, 0);
                noticedCount = 0;
            }
            AppFrequencyConfig frequencyRule = FrequencyConfigStore.getFrequencyRule(context);
            // A missing rule or one an hour old or older skips the local frequency check
            boolean skipLocalCheck = false;
            if (frequencyRule != null) {
                Date date = frequencyRule.getDate();
                if (date != null) {
                    if (TimeUnit.SECONDS.toMillis(3600) <= DateFormatter.diffMillis(new Date(), date)) {
                        skipLocalCheck = true;
                    }
                } else {
                    skipLocalCheck = true;
                }
            } else {
                skipLocalCheck = true;
            }
            if (!skipLocalCheck) {
                if (!isWithinFrequencyLimit(frequencyRule, noticedCount, lastNoticedDate)) {
                    notifyFailure(1012, sdkCall);
                    ErrorReporter.report(context, new PPErrorCause(PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_LOCAL_PER_DAY));
                    return;
                } else if (!isWithinAllowedTime(frequencyRule)) {
                    notifyFailure(1012, sdkCall);
                    ErrorReporter.report(context, new PPErrorCause(PPErrorCause.ErrorKind.NOTIFICATION, PPErrorCause.ErrorCause.FREQUENCY_LOCAL_NG_TIME));
                    return;
                }
            }
            PrefsStore.setBoolean(context, "PPTagNotificationTask", "sdkCall", sdkCall);
            NoticeListRequest noticeListRequest = new NoticeListRequest(context);
            noticeListRequest.setTagInfo(tagInfo);
            // Offline, no notice list is processed here and no failure code is sent.
            if (ConnectivityChecker.isOnline(context)) {
                handleNotificationInfo(context, noticeListRequest.load(), tagInfo, sdkCall);
            } else {
                noticeListRequest.sendTagReport();
            }
            return;
        }
        notifyFailure(1010, sdkCall);
    }

    /**
     * The notification list comes from params and must start with the shared-rule entry that
     * processNotifications removes. The response is parsed as user info, and sdkCall is read from
     * prefs.
     */
    public final void executeWithNotificationList(Context context, String response, HashMap<String, Object> params) {
        PPTagInf tagInfo = (PPTagInf) params.get("tagInfo");
        List list = (List) params.get("notificationList");
        new UserInfoLoader(context);
        HashMap parseUserInfo = UserInfoLoader.parseUserInfo(response);
        Boolean sdkCall = PrefsStore.getBoolean(context, "PPTagNotificationTask", "sdkCall");
        if (parseUserInfo == null) {
            notifyFailure(1004, sdkCall.booleanValue());
        }
        processNotifications(context, list, tagInfo, parseUserInfo, sdkCall.booleanValue());
    }
}
