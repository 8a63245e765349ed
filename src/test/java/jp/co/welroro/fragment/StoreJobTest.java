package jp.co.welroro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.welroro.R;
import jp.co.welroro.activity.DrawerJobTest;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.data.model.entity.Store;

/** Stores: list by brand tab and area, detail (info, map, call, web site), StoreWebFragment. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobTest {
    @Rule
    public StandIns standIns = new StandIns();

    private MainActivity main;

    private Fragment top() {
        return JobScreens.top(main);
    }

    @Test
    public void brandAreaDetailCallAndWebSite() {
        StandIns.loginHanako();
        main = JobScreens.mainAtHome();
        DrawerJobTest.tapDrawerRow(main, 0);
        StandIns.waitFor(() -> top() instanceof StoreListFragment);
        View list = top().getView();
        RecyclerView stores = list.findViewById(R.id.rvStore);
        StandIns.waitFor(() -> names(stores).size() == 2);
        assertEquals("[Delicious Kita-ekimae, Delicious Minami-honten]", names(stores).toString());

        list.findViewById(R.id.btnEvergreenEightmerton).performClick();
        StandIns.waitFor(() -> names(stores).toString().equals("[Eightmerton Kita, Eightmerton Minami]"));
        list.findViewById(R.id.btnShowArea).performClick();
        RecyclerView areas = list.findViewById(R.id.rvRegion);
        StandIns.waitFor(() -> areas.getLayoutManager().findViewByPosition(1) != null);
        areas.getLayoutManager().findViewByPosition(1).performClick();
        StandIns.waitFor(() -> names(stores).toString().equals("[Eightmerton Minami]"));

        stores.getLayoutManager().findViewByPosition(0).findViewById(R.id.btnContainer).performClick();
        StandIns.waitFor(() -> top() instanceof StoreDetailFragment);
        View detail = top().getView();
        TextView address = detail.findViewById(R.id.tvAddress);
        StandIns.waitFor(() -> address.getText().toString().equals("OsakaChuo-ku Shinsaibashi 4-4Minami Plaza"));
        assertTrue(detail.findViewById(R.id.map_view) instanceof MapView);

        shadowOf(main).clearNextStartedActivities();
        detail.findViewById(R.id.tv_phone_no).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:06-0000-0004", dial.getDataString());

        detail.findViewById(R.id.tv_store_name).performClick();
        StandIns.waitFor(() -> top() instanceof StoreWebFragment);
        WebView web = top().getView().findViewById(R.id.web_view);
        assertEquals(standIns.server.baseUrl() + "stores/4.html", shadowOf(web).getLastLoadedUrl());
        top().getView().findViewById(R.id.btn_go_web).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(standIns.server.baseUrl() + "stores/4.html", browser.getDataString());
    }

    @Test
    public void aStoreTheServerDoesNotKnowOpensNoPage() {
        StandIns.loginHanako();
        main = JobScreens.mainAtHome();
        // The stand-in answers a request error for a store id it does not know.
        Store unknown = new Store();
        unknown.setId(99);
        main.getSupportFragmentManager().beginTransaction().add(R.id.container, StoreDetailFragment.newInstance(unknown)).commit();
        StandIns.waitFor(() -> main.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
        top().getView().findViewById(R.id.tv_store_name).performClick();
        StandIns.waitFor(() -> true);
        assertTrue(top() instanceof StoreDetailFragment);
    }

    private static List<String> names(RecyclerView stores) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stores.getChildCount(); i++) {
            names.add(((TextView) stores.getChildAt(i).findViewById(R.id.titleText)).getText().toString());
        }
        return names;
    }
}
