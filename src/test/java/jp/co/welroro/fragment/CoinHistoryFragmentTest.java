package jp.co.welroro.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;

/** Coin history: this month's rows, then the past months'. */
@RunWith(RobolectricTestRunner.class)
public class CoinHistoryFragmentTest {
    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void showsThisMonthThenPastMonths() {
        StandIns.loginHanako();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        main.findViewById(R.id.iv_btn_coin_history).performClick();
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CoinHistoryFragment);
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.history_recycle_view);
        String thisMonth = new SimpleDateFormat("yyyy/MM", Locale.US).format(new Date());
        StandIns.waitFor(() -> list.getAdapter().getItemCount() > 2 && firstDate(list).startsWith(thisMonth));
        View header = list.getLayoutManager().findViewByPosition(0);
        ((RadioButton) header.findViewById(R.id.year_rb)).performClick();
        StandIns.waitFor(() -> list.getAdapter().getItemCount() > 2 && !firstDate(list).startsWith(thisMonth));
    }

    @Test
    public void yearThenMonthBeforeTheFirstReplyShowsThisMonthOnce() {
        StandIns.loginHanako();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        main.findViewById(R.id.iv_btn_coin_history).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.history_recycle_view);
        // Laid out at once, so the header is tapped before the month's reply is handled.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        View header = list.getLayoutManager().findViewByPosition(0);
        header.findViewById(R.id.year_rb).performClick();
        header.findViewById(R.id.month_rb).performClick();
        String thisMonth = new SimpleDateFormat("yyyy/MM", Locale.US).format(new Date());
        StandIns.waitFor(() -> list.getAdapter().getItemCount() > 2 && firstDate(list).startsWith(thisMonth));
        // Hanako's seed coins of today and two days ago, with the header and footer rows.
        int rows = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 2 ? 2 : 1;
        assertEquals(rows + 2, list.getAdapter().getItemCount());
    }

    private static String firstDate(RecyclerView list) {
        View row = list.getLayoutManager().findViewByPosition(1);
        return row == null ? "" : ((TextView) row.findViewById(R.id.tvDate)).getText().toString();
    }
}
