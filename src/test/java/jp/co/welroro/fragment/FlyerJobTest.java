package jp.co.welroro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.data.model.entity.CoinBalance;

import stubs.pdf.ShadowPdfRenderer;

/** Flyers: store tabs + All, the list, readFlyer, the image / PDF / web page by type. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class FlyerJobTest {
    @Rule
    public StandIns standIns = new StandIns();

    private MainActivity main;

    private Fragment top() {
        return JobScreens.top(main);
    }

    @Test
    public void tabsListReadAndEachDisplayType() throws Exception {
        StandIns.loginHanako();
        main = JobScreens.mainAtHome();
        main.findViewById(R.id.navigation_flyer).performClick();
        StandIns.waitFor(() -> top() instanceof FlyerHomeFragment);
        View home = top().getView();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        StandIns.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Delicious Kita-ekimae", tabs.getTabAt(0).getText().toString());
        assertEquals("Eightmerton Kita", tabs.getTabAt(1).getText().toString());
        ViewPager pager = home.findViewById(R.id.viewPager);

        // Delicious Kita-ekimae has 301, an image; opening it is read once and earns a coin.
        RecyclerView kita = JobScreens.shownList(top());
        StandIns.waitFor(() -> kita.getAdapter().getItemCount() == 1 + 2);
        open(kita, 1);
        StandIns.waitFor(() -> top() instanceof FlyerDetailFragment);
        assertEquals("Weekly flyer Kita", ((TextView) top().getView().findViewById(R.id.tv_title)).getText().toString());
        StandIns.waitFor(() -> coins() == 121);
        main.onBackPressed();
        StandIns.waitFor(() -> top() instanceof FlyerHomeFragment);

        // All: 301, 302 (a PDF) and 303 (a web page).
        pager.setCurrentItem(2);
        RecyclerView all = JobScreens.shownList(top());
        StandIns.waitFor(() -> all.getAdapter().getItemCount() == 3 + 2);
        open(all, 2);
        StandIns.waitFor(() -> top() instanceof PDFRendererFragment);
        ImageView page = top().getView().findViewById(R.id.pdf_image);
        StandIns.waitFor(() -> page.getDrawable() != null);
        main.onBackPressed();
        StandIns.waitFor(() -> top() instanceof FlyerHomeFragment);
        open(all, 3);
        StandIns.waitFor(() -> top() instanceof WebViewFragment);
        WebView web = top().getView().findViewById(R.id.web_view);
        assertEquals(standIns.server.baseUrl() + "flyers/303.html", shadowOf(web).getLastLoadedUrl());
        StandIns.waitFor(() -> coins() == 123);
    }

    private static int coins() {
        CoinBalance body = new CoinBalance();
        body.setUuid(StandIns.HANAKO_UUID);
        try {
            return ApiClient.getInstance().coinBalance(body).execute().body().getResult().getCoinBalance();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private void open(RecyclerView list, int row) {
        list.scrollToPosition(row);
        StandIns.waitFor(() -> list.getLayoutManager().findViewByPosition(row) != null);
        list.getLayoutManager().findViewByPosition(row).findViewById(R.id.flyerContainer).performClick();
    }
}
