package jp.co.welroro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.activity.TutorialActivity;
import jp.co.welroro.common.Constants;
import jp.co.welroro.data.dao.TutorialDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.dialog.RegistSuccessDialogFragment;

/** Onboarding, sign-up on the web page and the guest start. */
@RunWith(RobolectricTestRunner.class)
public class TutorialHomeFragmentTest {
    @Rule
    public StandIns standIns = new StandIns();

    private TutorialActivity tutorial;
    private ViewPager pager;

    private View page(int position) {
        TutorialHomeFragment home = (TutorialHomeFragment) tutorial.getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return page.getView();
    }

    /** Walks the pages with Next up to the accepted terms page. */
    private View acceptTerms() {
        tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        pager = tutorial.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        for (int position = 1; position <= 5; position++) {
            StandIns.waitFor(() -> true);
            page(position).findViewById(R.id.btn_next).performClick();
            assertEquals(position + 1, pager.getCurrentItem());
        }
        StandIns.waitFor(() -> true);
        View terms = page(6);
        terms.findViewById(R.id.btn_reg).performClick();
        assertEquals("registration needs the terms accepted", 6, pager.getCurrentItem());
        ((CheckBox) terms.findViewById(R.id.cb_terms)).setChecked(true);
        return terms;
    }

    @Test
    public void onboardingAndSignUpOnTheWebPage() throws Exception {
        View terms = acceptTerms();
        tutorial.findViewById(R.id.back_button).performClick();
        assertEquals(5, pager.getCurrentItem());
        pager.setCurrentItem(6);
        terms.findViewById(R.id.btn_reg).performClick();
        assertEquals(7, pager.getCurrentItem());

        StandIns.waitFor(() -> true);
        WebView webView = page(7).findViewById(R.id.web_view);
        assertEquals(standIns.server.baseUrl() + "mp/user/SignUp.php?terminaltype=3", shadowOf(webView).getLastLoadedUrl());
        assertTrue(StandIns.signUpOnTheWebPage(webView, "new@example.com"));

        User user = UserDao.getInstance().load(tutorial);
        assertEquals(13, user.getCustomerId().length());
        assertEquals(Constants.REGISTERED_USER, user.getUserType());
        assertFalse(TutorialDao.getInstance().isShown(tutorial));
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertTrue(next.getBooleanExtra(Constants.KEY_PUT_EXTRA_REGISTRATION_COMPLETED, false));
        assertTrue(tutorial.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        StandIns.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof RegistSuccessDialogFragment);
        ((AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") == null);
        // Turned, the card shows it no more.
        MainActivity main = controller.recreate().get();
        StandIns.waitFor(() -> true);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
        main.findViewById(R.id.navigation_campaign).performClick();
        main.findViewById(R.id.navigation_card).performClick();
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void guestStart() {
        // Turned, the tutorial keeps its one home fragment, without the spinner of the screen before,
        // and the buttons still move its pages.
        ActivityController<TutorialActivity> turning = Robolectric.buildActivity(TutorialActivity.class).setup();
        turning.get().showProgress();
        TutorialActivity turned = turning.recreate().get();
        StandIns.waitFor(() -> true);
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
        turned.onClickReg();
        assertEquals(1, ((ViewPager) turned.findViewById(R.id.pager)).getCurrentItem());

        View terms = acceptTerms();
        terms.findViewById(R.id.btn_guest).performClick();
        StandIns.waitFor(() -> tutorial.isFinishing());
        User user = UserDao.getInstance().load(RuntimeEnvironment.getApplication());
        assertEquals(Constants.GUEST, user.getUserType());
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StandIns.waitFor(() -> true);
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);
        assertFalse(bar.getMenu().findItem(R.id.navigation_coupon).isEnabled());
        View couponIcon = ((ViewGroup) bar.getChildAt(0)).getChildAt(1).findViewById(R.id.icon);
        assertEquals(0.4f, couponIcon.getAlpha(), 0.01f);
        assertNotNull(((ImageView) couponIcon).getDrawable());
    }
}
