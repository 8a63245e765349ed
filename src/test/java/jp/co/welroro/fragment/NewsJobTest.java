package jp.co.welroro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;

import stubs.pdf.ShadowPdfRenderer;

/** News: store tabs + All, the paged list, the detail and its image / PDF / web page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class NewsJobTest {
    @Rule
    public StandIns standIns = new StandIns();

    private MainActivity main;

    private Fragment top() {
        return JobScreens.top(main);
    }

    @Test
    public void tabsListDetailAndItsPages() {
        StandIns.loginHanako();
        main = JobScreens.mainAtHome();
        main.findViewById(R.id.navigation_campaign).performClick();
        StandIns.waitFor(() -> top() instanceof NewsHomeFragment);
        View home = top().getView();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        StandIns.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("Delicious Kita-ekimae", tabs.getTabAt(0).getText().toString());
        assertEquals("Eightmerton Kita", tabs.getTabAt(1).getText().toString());

        // All: 12 notices, 10 a page; scrolling to the end fetches the rest.
        ViewPager pager = home.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        RecyclerView all = JobScreens.shownList(top());
        StandIns.waitFor(() -> all.getAdapter().getItemCount() == 10 + 2);
        all.scrollBy(0, 100000);
        StandIns.waitFor(() -> all.getAdapter().getItemCount() == 12 + 2);

        // Delicious Kita-ekimae: 201 (image), 204 (PDF), 209 (web page), 212.
        pager.setCurrentItem(0);
        RecyclerView kita = JobScreens.shownList(top());
        StandIns.waitFor(() -> kita.getAdapter().getItemCount() == 4 + 2);

        View detail = open(kita, 1);
        WebView body = detail.findViewById(R.id.wv_body);
        StandIns.waitFor(() -> shadowOf(body).getLastLoadData() != null);
        assertTrue(new String(Base64.decode(shadowOf(body).getLastLoadData().data, Base64.DEFAULT)).contains("The summer fair starts on Friday."));
        detail.findViewById(R.id.btnNewsDetails).performClick();
        StandIns.waitFor(() -> top() instanceof NewsImageFragment);
        ImageView image = top().getView().findViewById(R.id.photoView);
        // The clock goes on, so that Picasso's fit() gets the frame it waits for.
        StandIns.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        main.onBackPressed();
        StandIns.waitFor(() -> top() instanceof NewsDetailFragment);
        main.onBackPressed();
        StandIns.waitFor(() -> top() instanceof NewsHomeFragment);

        detail = open(kita, 2);
        detail.findViewById(R.id.btnNewsDetails).performClick();
        StandIns.waitFor(() -> top() instanceof PDFRendererFragment);
        ImageView page = top().getView().findViewById(R.id.pdf_image);
        StandIns.waitFor(() -> page.getDrawable() != null);
        main.onBackPressed();
        main.onBackPressed();
        StandIns.waitFor(() -> top() instanceof NewsHomeFragment);

        detail = open(kita, 3);
        detail.findViewById(R.id.btnNewsDetails).performClick();
        StandIns.waitFor(() -> top() instanceof WebViewFragment);
        WebView web = top().getView().findViewById(R.id.web_view);
        assertEquals(standIns.server.baseUrl() + "notices/209.html", shadowOf(web).getLastLoadedUrl());
    }

    private View open(RecyclerView list, int row) {
        list.scrollToPosition(row);
        StandIns.waitFor(() -> list.getLayoutManager().findViewByPosition(row) != null);
        list.getLayoutManager().findViewByPosition(row).findViewById(R.id.newsContainer).performClick();
        StandIns.waitFor(() -> top() instanceof NewsDetailFragment);
        View detail = top().getView();
        assertNotNull(detail);
        return detail;
    }
}
