package jp.co.welroro.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.data.dao.PushDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.notification.nifty.INiftyCloud;
import jp.co.welroro.notification.nifty.NiftyCloud;
import jp.co.welroro.service.CustomNiftyMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String TARO_UUID = "4e7d2a90-5f61-4b8e-8c0b-6a9d3e2f1b22";
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public StandIns standIns = new StandIns();

    @Before
    public void setUp() {
        // FCM's own servers are absent: NCMB asks FirebaseInstanceId for a token, which it can't give.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:1234567890:android:0123456789abcdef")
                .setProjectId("welroro-test").setApiKey("AIzaFake").setGcmSenderId("1234567890").build());
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    /** MainActivity registers the push key on each resume; the reply comes on the main thread. */
    private MainActivity resumeMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void pushCommonKeyIsRegisteredWithTheServerOnceFcmGaveAToken() throws Exception {
        StandIns.loginHanako();
        // No token from FCM yet: NCMB fails, and MainActivity registers nothing.
        CompletableFuture<Boolean> failed = new CompletableFuture<>();
        INiftyCloud nifty = new NiftyCloud();
        nifty.initialize(context);
        nifty.sendPushCommonKey(new INiftyCloud.CallBack() {
            @Override
            public void didFailed() {
                failed.complete(true);
            }

            @Override
            public void didSendPushCommonKey(String pushCommonKey) {
                failed.complete(false);
            }
        }, null);
        assertTrue(failed.get(10, TimeUnit.SECONDS));

        // FCM hands the device its token, as the host does.
        Robolectric.setupService(CustomNiftyMessagingService.class).onNewToken("fcm-token-1");
        resumeMain();
        StandIns.waitFor(() -> PushDao.getInstance().load(context) != null);
        String key = new NiftyPreference(context).getPushCommonKey();
        assertEquals(Collections.singleton(key), standIns.server.pushKeys(StandIns.HANAKO_UUID));
        assertEquals(key, PushDao.getInstance().load(context).getPushCommonKey());

        // Another member on this device: the key moves from the old uuid to the new one.
        User taro = new User();
        taro.setUuid(TARO_UUID);
        taro.setLoginState(1L);
        UserDao.getInstance().saveUser(context, taro);
        resumeMain();
        StandIns.waitFor(() -> TARO_UUID.equals(PushDao.getInstance().load(context).getUuid())
                && standIns.server.pushKeys(StandIns.HANAKO_UUID).isEmpty());
        assertEquals(Collections.singleton(key), standIns.server.pushKeys(TARO_UUID));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheItem() {
        CustomNiftyMessagingService service = Robolectric.setupService(CustomNiftyMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("title", "New coupon")
                .addData("message", "Bento 50 yen off")
                .addData("com.nifcloud.mbaas.Data", "{\"status\":2,\"id\":102}")
                .build());

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1);
        // On Android 8 and later a notification shows only on a channel that exists.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("New coupon", shadowOf(notification).getContentTitle());
        assertEquals("Bento 50 yen off", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(CustomNiftyMessagingService.FROM_PUSH, false));

        NiftyPreference preference = new NiftyPreference(context);
        assertTrue(preference.hasCategoryInfo());
        assertEquals(2, preference.getCategoryInfo().getStatus());
        assertEquals(102, preference.getCategoryInfo().getId());
    }
}
