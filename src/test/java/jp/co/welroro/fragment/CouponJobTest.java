package jp.co.welroro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.fragment.dialog.CouponWalkthroughDialogFragment;

/** Coupons: the walkthrough on the first visit, category tabs, list, reserve, detail. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobTest {
    @Rule
    public StandIns standIns = new StandIns();

    private MainActivity main;

    private Fragment top() {
        return JobScreens.top(main);
    }

    private DialogFragment walkthrough() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void walkthroughTabsReserveAndDetail() {
        StandIns.loginHanako();
        main = JobScreens.mainAtHome();
        main.findViewById(R.id.navigation_coupon).performClick();
        StandIns.waitFor(() -> top() instanceof CouponHomeFragment && walkthrough() instanceof CouponWalkthroughDialogFragment);

        // The walkthrough: next through pages A to C, close on D.
        for (int page = 0; page < 3; page++) {
            Fragment shown = walkthrough().getChildFragmentManager().findFragmentById(R.id.coupon_tutorial_container);
            StandIns.waitFor(() -> shown.getView() != null);
            shown.getView().findViewById(R.id.btn_next).performClick();
            StandIns.waitFor(() -> walkthrough().getChildFragmentManager().findFragmentById(R.id.coupon_tutorial_container) != shown);
        }
        Fragment last = walkthrough().getChildFragmentManager().findFragmentById(R.id.coupon_tutorial_container);
        assertTrue(last instanceof CouponTutorialFragmentD);
        StandIns.waitFor(() -> last.getView() != null);
        last.getView().findViewById(R.id.close_button).performClick();
        StandIns.waitFor(() -> walkthrough() == null);

        View home = top().getView();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        StandIns.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Food", tabs.getTabAt(0).getText().toString());
        assertEquals("Daily goods", tabs.getTabAt(1).getText().toString());

        // Food: 101 and 102 with the header and footer rows; reserving 101 from the list.
        RecyclerView food = JobScreens.shownList(top());
        StandIns.waitFor(() -> food.getAdapter().getItemCount() == 2 + 2);
        Button reserve = row(food, 1).findViewById(R.id.btnCouponDetails);
        reserve.performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        StandIns.waitFor(() -> !row(food, 1).findViewById(R.id.btnCouponDetails).isEnabled());

        // 102's detail: its contents, then reserving it there.
        row(food, 2).findViewById(R.id.couponContainer).performClick();
        // A tap before the coupon info has arrived does nothing.
        main.getSupportFragmentManager().executePendingTransactions();
        top().getView().findViewById(R.id.btn_coupon_reserve).performClick();
        StandIns.waitFor(() -> top() instanceof CouponDetailFragment);
        View detail = top().getView();
        WebView contents = detail.findViewById(R.id.tv_content);
        StandIns.waitFor(() -> shadowOf(contents).getLastLoadData() != null);
        assertTrue(new String(Base64.decode(shadowOf(contents).getLastLoadData().data, Base64.DEFAULT)).contains("50 yen off a bento."));
        Button reserveHere = detail.findViewById(R.id.btn_coupon_reserve);
        reserveHere.performClick();
        StandIns.waitFor(() -> !reserveHere.isEnabled());
        assertEquals(main.getString(R.string.reserved), reserveHere.getText().toString());

        // Back on the list, the row shows it reserved; a second visit shows no walkthrough.
        main.onBackPressed();
        StandIns.waitFor(() -> top() instanceof CouponHomeFragment);
        StandIns.waitFor(() -> !row(food, 2).findViewById(R.id.btnCouponDetails).isEnabled());
        main.findViewById(R.id.navigation_card).performClick();
        main.findViewById(R.id.navigation_coupon).performClick();
        StandIns.waitFor(() -> top() instanceof CouponHomeFragment);
        assertNull(walkthrough());
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        StandIns.waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
