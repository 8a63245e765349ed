package jp.co.welroro.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.data.model.entity.PushInfo;
import jp.co.welroro.notification.nifty.INiftyCloud;
import jp.co.welroro.notification.nifty.NiftyCloud;
import jp.co.welroro.service.CustomNiftyMessagingService;
import stubs.app.AppApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String UUID = "9b0c8f64-1d1e-4c5a-9a53-2f3c1e0d7a11";
    private final Context context = RuntimeEnvironment.getApplication();
    private AppApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppApiServer.start(0);
        System.setProperty("jp.co.welroro.api.url", server.apiUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("jp.co.welroro.api.url");
        server.stop();
    }

    /** Sends the key as MainActivity.sendPushCommonKey does, and gives it once the server has it. */
    private String sendPushCommonKey(INiftyCloud nifty, String currentKey) throws Exception {
        CompletableFuture<String> sent = new CompletableFuture<>();
        nifty.sendPushCommonKey(new INiftyCloud.CallBack() {
            @Override
            public void didFailed() {
                sent.completeExceptionally(new AssertionError("didFailed"));
            }

            @Override
            public void didSendPushCommonKey(String pushCommonKey) {
                PushInfo info = new PushInfo();
                info.setUuid(UUID);
                info.setPushCommonKey(pushCommonKey);
                try {
                    ApiClient.getInstance().pushRegister(info).execute();
                    sent.complete(pushCommonKey);
                } catch (Exception e) {
                    sent.completeExceptionally(e);
                }
            }
        }, currentKey);
        return sent.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void pushCommonKeyIsRegisteredWithTheServerOnceFcmGaveAToken() throws Exception {
        INiftyCloud nifty = new NiftyCloud();
        nifty.initialize(context);
        try {
            sendPushCommonKey(nifty, null);
            throw new IllegalStateException("a key was sent with no device token");
        } catch (java.util.concurrent.ExecutionException expected) {
            // no token from FCM yet: didFailed
        }

        // FCM hands the device its token, as the host does.
        Robolectric.setupService(CustomNiftyMessagingService.class).onNewToken("fcm-token-1");
        String key = sendPushCommonKey(nifty, null);
        assertTrue(server.pushKeys(UUID).contains(key));
        // The key sent before is kept.
        assertEquals(key, sendPushCommonKey(nifty, key));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheItem() {
        CustomNiftyMessagingService service = Robolectric.setupService(CustomNiftyMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("title", "New coupon")
                .addData("message", "Bento 50 yen off")
                .addData("com.nifcloud.mbaas.Data", "{\"status\":2,\"id\":102}")
                .build());

        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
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
