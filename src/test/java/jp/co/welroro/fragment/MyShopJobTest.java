package jp.co.welroro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.welroro.R;
import jp.co.welroro.activity.DrawerJobTest;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.fragment.dialog.RegistStoreDialogFragment;

/** My stores: add one (max 3) through the store detail, then remove them but the last. */
@RunWith(RobolectricTestRunner.class)
public class MyShopJobTest {
    @Rule
    public StandIns standIns = new StandIns();

    private MainActivity main;

    private Fragment top() {
        return JobScreens.top(main);
    }

    @Test
    public void addUpToThreeThenRemoveAllButOne() {
        StandIns.loginHanako();
        main = JobScreens.mainAtHome();
        DrawerJobTest.tapDrawerRow(main, 1);
        StandIns.waitFor(() -> top() instanceof MyShopFragment);
        RecyclerView mine = top().getView().findViewById(R.id.list_view);
        StandIns.waitFor(() -> names(mine).toString().equals("[Delicious Kita-ekimae]"));

        // Add: my stores -> store list -> Delicious Minami-honten -> register -> dialog -> my stores.
        top().getView().findViewById(R.id.add_shop).performClick();
        StandIns.waitFor(() -> top() instanceof StoreListFragment);
        RecyclerView stores = top().getView().findViewById(R.id.rvStore);
        StandIns.waitFor(() -> names(stores).size() == 2);
        stores.getLayoutManager().findViewByPosition(1).findViewById(R.id.btnContainer).performClick();
        StandIns.waitFor(() -> top() instanceof StoreDetailFragment && top().getView().findViewById(R.id.register_container).getVisibility() == View.VISIBLE);
        top().getView().findViewById(R.id.btnRegisterMyStore).performClick();
        confirm();
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof RegistStoreDialogFragment);
        DialogFragment added = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        ((androidx.appcompat.app.AlertDialog) added.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> top() instanceof MyShopFragment);
        RecyclerView three = top().getView().findViewById(R.id.list_view);
        StandIns.waitFor(() -> names(three).toString().equals("[Delicious Kita-ekimae, Delicious Minami-honten]"));
        assertFalse(top().getView().findViewById(R.id.add_shop).isEnabled());

        // With three, another store's detail offers no register button.
        main.onBackPressed();
        StandIns.waitFor(() -> top() instanceof StoreDetailFragment);
        main.onBackPressed();
        StandIns.waitFor(() -> top() instanceof StoreListFragment);
        RecyclerView again = top().getView().findViewById(R.id.rvStore);
        top().getView().findViewById(R.id.btnEvergreenEightmerton).performClick();
        StandIns.waitFor(() -> names(again).toString().equals("[Eightmerton Kita, Eightmerton Minami]"));
        again.getLayoutManager().findViewByPosition(1).findViewById(R.id.btnContainer).performClick();
        StandIns.waitFor(() -> top() instanceof StoreDetailFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, top().getView().findViewById(R.id.register_container).getVisibility());

        // Remove: two of the three go, the last one keeps no delete button.
        main.onBackPressed();
        main.onBackPressed();
        StandIns.waitFor(() -> top() instanceof MyShopFragment);
        View shop = top().getView();
        RecyclerView left = shop.findViewById(R.id.list_view);
        StandIns.waitFor(() -> names(left).size() == 2);
        for (int i = 0; i < 2; i++) {
            left.getChildAt(0).findViewById(R.id.btnDeleteMyStore).performClick();
            confirm();
            int remaining = 1 - i;
            StandIns.waitFor(() -> names(left).size() == remaining);
        }
        shop.findViewById(R.id.btnEvergreenEightmerton).performClick();
        StandIns.waitFor(() -> names(left).toString().equals("[Eightmerton Kita]"));
        assertEquals(View.INVISIBLE, left.getChildAt(0).findViewById(R.id.button_container).getVisibility());
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.titleText)).getText().toString());
        }
        return names;
    }
}
