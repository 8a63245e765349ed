package jp.co.welroro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.welroro.R;
import jp.co.welroro.fragment.CouponDetailFragment;
import jp.co.welroro.fragment.FlyerDetailFragment;
import jp.co.welroro.fragment.NewsDetailFragment;
import jp.co.welroro.notification.NiftyPreference;
import jp.co.welroro.service.CustomNiftyMessagingService;

/** Push: tapping the notification of a message opens its news, coupon or flyer item. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    @Rule
    public StandIns standIns = new StandIns();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tappingTheNotificationOpensTheItem() throws Exception {
        StandIns.loginHanako();
        Object[][] pushes = {{1, 201, NewsDetailFragment.class}, {2, 102, CouponDetailFragment.class}, {3, 301, FlyerDetailFragment.class}};
        for (Object[] push : pushes) {
            Robolectric.setupService(CustomNiftyMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                    .addData("title", "Welroro")
                    .addData("message", "Item " + push[1])
                    .addData("com.nifcloud.mbaas.Data", "{\"status\":" + push[0] + ",\"id\":" + push[1] + "}")
                    .build());
            Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
            MainActivity main = controller.get();
            StandIns.waitFor(() -> ((Class<?>) push[2]).isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
            Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.container);
            Bundle args = detail.getArguments();
            Object item = Parcels.unwrap(args.getParcelable(args.keySet().iterator().next()));
            assertEquals(String.valueOf(push[1]), String.valueOf(item.getClass().getMethod("getId").invoke(item)));
            assertFalse("the item opens once", new NiftyPreference(context).hasCategoryInfo());
            controller.pause().stop().destroy();
        }
    }
}
