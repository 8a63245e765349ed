package jp.co.welroro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.welroro.R;
import jp.co.welroro.activity.GuestUserSignUpActivity;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.common.Constants;
import jp.co.welroro.data.dao.LotteryDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.dialog.RegistSuccessDialogFragment;

/** The member card, the e-receipts and the guest's upgrade. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public StandIns standIns = new StandIns();

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private View home() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void cardShowsMemberBarcodeCoinsAndLottery() {
        StandIns.loginHanako();
        View home = home();
        LinearLayout coins = home.findViewById(R.id.coinContainer);
        StandIns.waitFor(() -> coins.getChildCount() == 3);
        assertEquals("ID: " + StandIns.HANAKO_ID, ((TextView) home.findViewById(R.id.tv_id)).getText().toString());
        assertNotNull(((ImageView) home.findViewById(R.id.iv_bar_code)).getDrawable());
        assertTrue(((TextView) home.findViewById(R.id.tv_get_coins)).getText().toString().matches(".*\\d{4}\\.\\d{2}\\.\\d{2}"));
        StandIns.waitFor(() -> LotteryDao.getInstance().load(main) != null);
        assertEquals("Second prize", LotteryDao.getInstance().load(main).getTitle());
        assertEquals(View.GONE, home.findViewById(R.id.guest_user_popup_container_rl).getVisibility());

        // Hidden while resumed offline, shown again on the next resume online.
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_bar_code).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_bar_code).getVisibility());
    }

    @Test
    public void eReceiptsOpenWithTheToken() {
        StandIns.loginHanako();
        View home = home();
        View receipts = home.findViewById(R.id.btn_coin_history);
        StandIns.waitFor(receipts::isEnabled);
        receipts.performClick();
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WebViewFragment);
        WebView web = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.web_view);
        assertEquals(standIns.server.baseUrl() + "egid/" + StandIns.HANAKO_ID, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer "));
    }

    @Test
    public void guestSeesThePopUpAndSignsUp() throws Exception {
        User guest = new User();
        guest.setUuid("guest-uuid");
        guest.setUserType("guest");
        guest.setLoginState(1L);
        UserDao.getInstance().saveUser(RuntimeEnvironment.getApplication(), guest);
        View home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.guest_user_popup_container_rl).getVisibility());
        ((CheckBox) home.findViewById(R.id.cb_terms)).setChecked(true);
        home.findViewById(R.id.btn_guest_reg).performClick();
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(GuestUserSignUpActivity.class.getName(), upgrade.getComponent().getClassName());

        GuestUserSignUpActivity signUp = Robolectric.buildActivity(GuestUserSignUpActivity.class, upgrade).setup().get();
        StandIns.waitFor(() -> true);
        assertTrue(StandIns.signUpOnTheWebPage(signUp.findViewById(R.id.web_view), "upgrade@example.com"));
        assertEquals(Constants.REGISTERED_USER, UserDao.getInstance().load(signUp).getUserType());
        Intent back = shadowOf(signUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        StandIns.newIntentWhileStopped(controller, back);
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof RegistSuccessDialogFragment);
    }
}
