package jp.co.welroro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.welroro.R;
import jp.co.welroro.activity.AnalyticsJobTest;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.data.dao.CheckLotteryEntryDao;
import jp.co.welroro.data.dao.LotteryDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.model.entity.LotteryCheck;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.dialog.LotteryResultDialogFragment;
import jp.co.welroro.view.calendar.CalendarView;

/** Lottery: the calendar of this and last month's entry days, the win dialog, the result page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = AnalyticsJobTest.Events.class, instrumentedPackages = "com.google.firebase.analytics")
public class LotteryJobTest {
    @Rule
    public StandIns standIns = new StandIns();

    private MainActivity main;

    private Fragment top() {
        return JobScreens.top(main);
    }

    private List<LotteryResultDialogFragment> winDialogs() {
        List<LotteryResultDialogFragment> dialogs = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LotteryResultDialogFragment) {
                dialogs.add((LotteryResultDialogFragment) f);
            }
        }
        return dialogs;
    }

    /** 1 while the lottery tab shows the new-result badge: its item holds one view more than the coupon tab's. */
    private int badges() {
        return ((ViewGroup) main.findViewById(R.id.navigation_lottery)).getChildCount()
                - ((ViewGroup) main.findViewById(R.id.navigation_coupon)).getChildCount();
    }

    /** Opens the lottery tab once the card has fetched the win and the entry check has answered. */
    private void lotteryTab(boolean entries) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(() -> top() instanceof HomeFragment
                && CheckLotteryEntryDao.getInstance().load(main).isLotteryEntryAvailable() == entries
                && LotteryDao.getInstance().load(main).getTitle() != null);
        main.findViewById(R.id.navigation_lottery).performClick();
    }

    @Test
    public void calendarMarksEntryDaysAndTheWinShowsOnce() throws Exception {
        StandIns.loginHanako();
        lotteryTab(true);
        StandIns.waitFor(() -> top() instanceof LotteryFragment);
        CalendarView calendar = top().getView().findViewById(R.id.calendarView);
        StandIns.waitFor(() -> !marked(calendar).isEmpty() && winDialogs().size() > 0);
        View history = top().getView().findViewById(R.id.btn_coin_history);
        assertTrue(history.getHeight() > 0 && history.getBottom() <= ((View) history.getParent()).getHeight());
        List<String> shown = marked(calendar);
        ((TabLayout) calendar.getChildAt(0)).getTabAt(1).select();
        shown.addAll(0, marked(calendar));
        assertTrue(AnalyticsJobTest.Events.logged.contains("buttonName/buttonName=1309_LastMonthHistoryTab"));
        // The seed's entries are 0, 3 and 35 days old: those of this and last month are marked.
        List<String> expected = new ArrayList<>();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        for (int daysAgo : new int[]{35, 3, 0}) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -daysAgo);
            if (day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) >= lastMonth.get(Calendar.YEAR) * 12 + lastMonth.get(Calendar.MONTH)) {
                expected.add(new SimpleDateFormat("yyyy/MM/d", Locale.US).format(day.getTime()));
            }
        }
        assertEquals(expected, shown);

        assertEquals(1, winDialogs().size());
        AlertDialog dialog = (AlertDialog) winDialogs().get(0).getDialog();
        assertEquals("50 coins were added to your card.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> winDialogs().isEmpty());
        // The win is read now: the card's check no longer hands it on.
        StandIns.waitFor(() -> newWin() == null && LotteryDao.getInstance().load(main).getTitle() == null);
        main.findViewById(R.id.navigation_card).performClick();
        main.findViewById(R.id.navigation_lottery).performClick();
        StandIns.waitFor(() -> top() instanceof LotteryFragment && !marked(top().getView().findViewById(R.id.calendarView)).isEmpty());
        assertTrue(winDialogs().isEmpty());
    }

    @Test
    public void closedEntriesShowTheResultPageWithTheWin() {
        // Hanako's win, fetched by the card but not yet seen, goes with her and its badge when she is signed out.
        StandIns.loginHanako();
        main = JobScreens.mainAtHome();
        StandIns.waitFor(() -> LotteryDao.getInstance().load(main).getTitle() != null && badges() == 1);
        main.logOut();
        assertNull(LotteryDao.getInstance().load(main).getTitle());
        assertEquals(0, badges());

        User taro = new User();
        taro.setUuid("4e7d2a90-5f61-4b8e-8c0b-6a9d3e2f1b22");
        taro.setCustomerId("2900000000025");
        taro.setUserType("registered_user");
        taro.setLoginState(1L);
        UserDao.getInstance().saveUser(RuntimeEnvironment.getApplication(), taro);
        lotteryTab(false);
        StandIns.waitFor(() -> top() instanceof LotteryResultFragment && winDialogs().size() == 1);
        DialogFragment win = winDialogs().get(0);
        assertEquals("10 coins were added to your card.", ((TextView) win.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    private static String newWin() {
        LotteryCheck check = new LotteryCheck();
        check.setUuid(StandIns.HANAKO_UUID);
        check.setCheckNew(1);
        try {
            return ApiClient.getInstance().checkLottery(check).execute().body().getResult().getTitle();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The days shown with an image, as yyyy/MM/d, in the calendar's order. */
    private static List<String> marked(CalendarView calendar) {
        List<String> days = new ArrayList<>();
        String month = null;
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View child = calendar.getChildAt(i);
            if (child instanceof TabLayout) {
                continue;
            }
            if (child instanceof TextView) {
                month = ((TextView) child).getText().toString();
                continue;
            }
            ViewGroup week = (ViewGroup) child;
            for (int d = 0; d < week.getChildCount(); d++) {
                if (week.getChildAt(d) instanceof ViewGroup && ((ViewGroup) week.getChildAt(d)).getChildCount() == 2) {
                    ViewGroup cell = (ViewGroup) week.getChildAt(d);
                    if (((ImageView) cell.getChildAt(1)).getDrawable() != null) {
                        days.add(month + "/" + ((TextView) cell.getChildAt(0)).getText());
                    }
                }
            }
        }
        return days;
    }
}
