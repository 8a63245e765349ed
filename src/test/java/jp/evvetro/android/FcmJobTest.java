package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

import jp.evvetro.android.constants.SenderIdProvider;
import jp.evvetro.android.tasks.FcmManager;
import jp.evvetro.android.tasks.PPScheduleReceiver;
import jp.evvetro.android.tasks.PPSdkApiReceiver;

/**
 * S10: what the app's FirebaseMessagingService hands the SDK: an inside push (the device's
 * location, now or at its next update, against the pushed areas, then that area's notices), a notice list and the user's
 * info paged in over FCM while offline (with a retry), a server push delivered twice, and a new token synced to
 * the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SdkJobsTestBase.ShadowFirebaseInstanceId.class,
        instrumentedPackages = "com.google.firebase.iid")
public class FcmJobTest extends SdkJobsTestBase {

    @Test
    public void anInsidePushInTheAreaShowsTheAreaNoticesForInside() throws Exception {
        startSdk();
        // The seed's inside push IP001 holds area 1001 (tag T001), 200 m around this point.
        server.putObject("manager_v2_push/app_key/YOUR_PP_APP_ID/notice/geoarea/T001/inside/notice_list.json.gz",
                noticeList(noLimits(), notice("501", "Still here", "", "null", "null"), ""));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.6813);
        here.setLongitude(139.7672);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        final List<PPGeoAreaResult> inside = new ArrayList<>();
        app.registerReceiver(new PPSdkApiReceiver() {
            @Override
            public void onGeoAreaInside(Context context, PPGeoAreaResult result) {
                inside.add(result);
            }
        }, new IntentFilter("jp.evvetro.android.GEOAREA"));

        PPSDKManager.onMessageReceived(app, push("insidePush", "pp2_asns_inside_push_id", "IP001"));

        await(() -> inside.size() == 1 && shown().size() == 1);
        assertEquals("Still here", titleOf(shown().get(0)));
        assertEquals("T001", inside.get(0).getPpGeoArea().getTags().get(0).getTagId());
        assertEquals(1, server.calls("manager_v2_push/app_key/YOUR_PP_APP_ID/inside_push/IP001/inside_condition_list.json.gz"));
    }

    @Test
    public void withoutAFreshFixAnInsidePushWaitsForTheNextLocation() throws Exception {
        startSdk();
        server.putObject("manager_v2_push/app_key/YOUR_PP_APP_ID/notice/geoarea/T001/inside/notice_list.json.gz",
                noticeList(noLimits(), notice("502", "Welcome back", "", "null", "null"), ""));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);

        PPSDKManager.onMessageReceived(app, push("insidePush", "pp2_asns_inside_push_id", "IP001"));
        Thread.sleep(500);
        assertEquals(0, server.calls("manager_v2_push/app_key/YOUR_PP_APP_ID/inside_push/IP001/inside_condition_list.json.gz"));

        // The fused location provider's update, as it reaches the SDK's receiver.
        Location here = new Location("fused");
        here.setLatitude(35.6813);
        here.setLongitude(139.7672);
        here.setTime(System.currentTimeMillis());
        Intent update = new Intent(app, PPScheduleReceiver.class).setAction("jp.pp.android.inside.location.changed");
        update.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Arrays.asList(here)));
        new PPScheduleReceiver().onReceive(app, update);

        await(() -> shown().size() == 1);
        assertEquals("Welcome back", titleOf(shown().get(0)));
    }

    @Test
    public void offlineTheNoticeListAndUserInfoArriveInPagesOverFcmAfterARetry() throws Exception {
        startSdk();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PPTagInf tag = new PPTagInf("T070", "geoarea", null, new PPElementInf("g", "1001"));

        PPSDKManager.sendTagNotification(app, tag, notices);
        String first = awaitUpstream("noticeList", null);
        // Unanswered for ten seconds, the request goes again under a new id.
        String noticeRequest = awaitUpstream("noticeList", first);
        String list = noticeList(noLimits(), notice("601", "Paged", "", "null", "null"),
                notice("602", "Gold members", "", "null", "{\"notice_group_id_config\": {\"group_id\": \"G-GOLD\"}}"));
        int half = list.length() / 2;
        PPSDKManager.onMessageReceived(app, reply("noticeList", noticeRequest, "2-2", list.substring(half)));
        PPSDKManager.onMessageReceived(app, reply("noticeList", noticeRequest, "2-1", list.substring(0, half)));

        // A member-group notice needs the user's info: asked for over FCM too.
        String userRequest = awaitUpstream("userInfo", null);
        PPSDKManager.onMessageReceived(app, reply("userInfo", userRequest, "1-1", "{\"status_code\": 2000,"
                + " \"poi_geoareatag_id\": {\"home\": [], \"work\": [], \"other\": []}, \"member_group_id\": [\"G-GOLD\"]}"));

        await(() -> shown().size() == 2);
        assertEquals(0, server.calls("getuserinfo"));
    }

    @Test
    public void aServerPushDeliveredTwiceWithinAMinuteIsShownOnce() throws Exception {
        startSdk();
        final List<String> pushed = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushed.add(intent.getStringExtra("notification_id"));
            }
        }, new IntentFilter("jp.evvetro.android.notification.PP_NOTIFICATION_ACTION"));

        PPSDKManager.onMessageReceived(app, serverPush("701", "Sale"));
        PPSDKManager.onMessageReceived(app, serverPush("701", "Sale"));
        PPSDKManager.onMessageReceived(app, serverPush("702", "Coupon"));

        await(() -> pushed.contains("702"));
        assertEquals(Arrays.asList("701", "702"), pushed);
        assertEquals(2, shown().size());
    }

    @Test
    public void aNewTokenIsSyncedToTheServer() throws Exception {
        String uuid = startSdk();
        await(() -> "fcm-token-1".equals(server.pushToken(uuid)));

        fcmToken = "fcm-token-2";
        PPSDKManager.onTokenRefresh(app);

        await(() -> "fcm-token-2".equals(server.pushToken(uuid)));
        assertEquals("fcm-token-2", PPSDKManager.getDeviceToken(app));
    }

    private static RemoteMessage push(String type, String key, String value) {
        Bundle data = new Bundle();
        data.putString("from", SenderIdProvider.getSenderId());
        data.putString("request_type", type);
        data.putString(key, value);
        return new RemoteMessage(data);
    }

    private static RemoteMessage serverPush(String noticeId, String title) {
        Bundle data = new Bundle();
        data.putString("from", SenderIdProvider.getSenderId());
        data.putString("request_type", "serverPush");
        data.putString("pp2_asns_notice_id", noticeId);
        data.putString("pp2_asns_title", title);
        data.putString("pp2_asns_message", title + " today");
        return new RemoteMessage(data);
    }

    private static RemoteMessage reply(String type, String messageId, String page, String part) {
        Bundle data = new Bundle();
        data.putString("from", SenderIdProvider.getSenderId());
        data.putString("request_type", type);
        data.putString("message_id", messageId);
        data.putString("response_page", page);
        data.putString("response_data", part);
        return new RemoteMessage(data);
    }

    /** The id of an upstream request (other than one given) that the SDK handed to Play services for the FCM server. */
    private String awaitUpstream(final String requestType, final String otherThan) throws Exception {
        final String[] found = new String[1];
        await(() -> {
            try {
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    found[0] = intent.getStringExtra("google.message_id");
                    // The SDK files the request as pending right after handing it over.
                    if (requestType.equals(intent.getStringExtra("request_type")) && !found[0].equals(otherThan)
                            && ReflectionHelpers.<Map<String, ?>>getField(FcmManager.getInstance(app), "pendingRequests").containsKey(found[0])) {
                        return true;
                    }
                }
            } catch (ConcurrentModificationException e) {
                // The SDK's timer thread is sending: look again.
            }
            return false;
        }, 20000);
        return found[0];
    }
}
