package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import jp.evvetro.android.tasks.PPSdkApiReceiver;

/**
 * S8 rules behind sendTagNotification: targeting by user segments, POI tags and member group
 * from the stand-in's getuserinfo (kept five minutes), and the frequency caps and NG times that hold a notice back,
 * with the error causes the app's PPSdkApiReceiver gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SdkJobsTestBase.ShadowFirebaseInstanceId.class,
        instrumentedPackages = "com.google.firebase.iid")
public class TagNotificationTest extends SdkJobsTestBase {
    private static final String LIST = "manager_v2/app_key/YOUR_PP_APP_ID/notice/geoarea/T050/notice_list.json.gz";
    private final PPTagInf tag = new PPTagInf("T050", "geoarea", null, new PPElementInf("g", "1001"));

    @Test
    public void onlyNoticesWhoseSegmentPoiAndGroupMatchTheUserAreShown() throws Exception {
        String uuid = startSdk();
        PPSettingsManager.setUserDataWithKey(app, "gender", "f");
        PPSettingsManager.setUserDataWithKey(app, "age", "30");
        server.putUserInfo(uuid, new JSONObject("{\"poi_geoareatag_id\": {\"home\": [\"T002\"], \"work\": [\"T009\"],"
                + " \"other\": []}, \"member_group_id\": [\"G-GOLD\"]}"));
        server.putObject(LIST, noticeList(noLimits(), "",
                notice("201", "Segment", "", "null", "{\"notice_segments_config\": {\"segments\": ["
                        + "{\"segment_group_andor\": \"or\", \"gender\": [\"m\", \"f\"]}]}}")
                + "," + notice("202", "All segments", "", "null", "{\"notice_segments_config\": {\"segments\": ["
                        + "{\"segment_group_andor\": \"and\", \"gender\": [\"f\"], \"age\": [\"40\"]}]}}")
                + "," + notice("203", "Home", "", "null", "{\"notice_poi_config\": {\"poi\": {\"POI\": [\"HOME\"], \"geoareatag_id\": \"T002\"}}}")
                + "," + notice("204", "Work", "", "null", "{\"notice_poi_config\": {\"poi\": {\"POI\": [\"WORK\"], \"geoareatag_id\": \"T002\"}}}")
                + "," + notice("205", "Gold", "", "null", "{\"notice_group_id_config\": {\"group_id\": \"G-GOLD\"}}")
                + "," + notice("206", "Silver", "", "null", "{\"notice_group_id_config\": {\"group_id\": \"G-SILVER\"}}")
                + "," + notice("207", "Unknown condition", "", "null", "{\"notice_age_config\": {\"age\": 30}}")));

        final List<String> pushed = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushed.add(intent.getStringExtra("notification_id"));
            }
        }, new IntentFilter("jp.evvetro.android.notification.PP_NOTIFICATION_ACTION"));

        PPSDKManager.sendTagNotification(app, tag, notices);
        await(() -> shown().size() == 3 && pushed.size() == 3);

        HashSet<String> titles = new HashSet<>();
        for (Notification n : shown()) {
            titles.add(titleOf(n));
        }
        assertEquals(new HashSet<>(Arrays.asList("Segment", "Home", "Gold")), titles);
        assertEquals(1, server.calls("getuserinfo"));
        assertTrue(noticeFailures.isEmpty());

        // Within five minutes the user's info is taken from the cache.
        PPSDKManager.sendTagNotification(app, tag, notices);
        await(() -> pushed.size() == 6);
        assertEquals(1, server.calls("getuserinfo"));
    }

    @Test
    public void capsAndNgTimesHoldNoticesBackWithTheirCause() throws Exception {
        startSdk();
        final List<PPErrorCause.ErrorCause> causes = new ArrayList<>();
        app.registerReceiver(new PPSdkApiReceiver() {
            @Override
            public void onErrorCause(Context context, PPErrorCause errorCause) {
                causes.add(errorCause.getErrorCause());
            }
        }, new IntentFilter("jp.evvetro.android.ERROR_CAUSE"));
        String ngNow = aroundNow();
        server.putObject(LIST, noticeList(noLimits(),
                notice("301", "Once", "", rule(0, 1, 0, "00:00", "00:00", 0), "null")
                + "," + notice("304", "Once a day", "", rule(1, 0, 0, "00:00", "00:00", 0), "null")
                + "," + notice("302", "Quiet now", "", rule(0, 0, 0, ngNow.split("-")[0], ngNow.split("-")[1], 0), "null"), ""));

        // The first call shows the notices shown at most once (a day) and holds back the one in its
        // NG time.
        PPSDKManager.sendTagNotification(app, tag, notices);
        await(() -> shown().size() == 2 && causes.size() == 1);
        assertEquals(PPErrorCause.ErrorCause.FREQUENCY_NG_TIME, causes.get(0));
        assertTrue(noticeFailures.isEmpty());

        // Then both have reached their caps: nothing is left to show.
        PPSDKManager.sendTagNotification(app, tag, notices);
        await(() -> noticeFailures.size() == 1 && causes.contains(PPErrorCause.ErrorCause.FREQUENCY_PER_NOTIFICATION)
                && causes.contains(PPErrorCause.ErrorCause.FREQUENCY_PER_DAY));
        assertEquals(Integer.valueOf(1012), noticeFailures.get(0));
        assertEquals(2, shown().size());

        // An NG time of the whole list holds every notice back, and the next call stops on the
        // stored rule before the list is fetched again.
        server.putObject(LIST, noticeList(rule(0, 0, 0, ngNow.split("-")[0], ngNow.split("-")[1], 0),
                notice("303", "Later", "", "null", "null"), ""));
        PPSDKManager.sendTagNotification(app, tag, notices);
        await(() -> noticeFailures.size() == 2 && causes.contains(PPErrorCause.ErrorCause.FREQUENCY));
        int fetches = server.calls(LIST);
        PPSDKManager.sendTagNotification(app, tag, notices);
        await(() -> noticeFailures.size() == 3 && causes.contains(PPErrorCause.ErrorCause.FREQUENCY_LOCAL_NG_TIME));
        assertEquals(Integer.valueOf(1012), noticeFailures.get(2));
        assertEquals(fetches, server.calls(LIST));
        assertEquals(2, shown().size());
    }

    /** An NG window "HH:mm-HH:mm" from an hour ago to an hour ahead. */
    private static String aroundNow() {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        return hhmm.format(now - 3600000L) + "-" + hhmm.format(now + 3600000L);
    }
}
