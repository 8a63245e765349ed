package jp.co.welroro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.welroro.R;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.MyApplication;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.HomeFragment;
import jp.co.welroro.fragment.InheritConfirmationFragment;
import jp.co.welroro.fragment.InheritInputFragment;
import jp.co.welroro.fragment.LoginConfirmationFragment;
import jp.co.welroro.fragment.dialog.InheritDataSuccessDialogFragment;

/** Account takeover: the status check when the drawer opens; input, confirm, success dialog. */
@RunWith(RobolectricTestRunner.class)
public class TakeoverJobTest {
    private static final String TARO_UUID = "4e7d2a90-5f61-4b8e-8c0b-6a9d3e2f1b22";

    @Rule
    public StandIns standIns = new StandIns();

    private final Context context = RuntimeEnvironment.getApplication();

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The mark on the drawer's takeover row, while this device's e-mail login isn't set up. */
    private static int takeoverBadge(RecyclerView rows) {
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(4);
        return row == null ? -1 : row.itemView.findViewById(R.id.iv_unregister).getVisibility();
    }

    private static DialogFragment successDialog(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof InheritDataSuccessDialogFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** Confirms the takeover of Hanako's account with the password, from the input screen. */
    private static void takeOver(MainActivity main, String password) {
        View input = shown(main).getView();
        ((EditText) input.findViewById(R.id.email_edit)).setText(StandIns.HANAKO_MAIL);
        ((EditText) input.findViewById(R.id.password_edit)).setText(password);
        input.findViewById(R.id.login_button).performClick();
        StandIns.waitFor(() -> shown(main) instanceof InheritConfirmationFragment);
        View confirm = shown(main).getView();
        assertEquals(StandIns.HANAKO_MAIL, ((EditText) confirm.findViewById(R.id.email_edit)).getText().toString());
        confirm.findViewById(R.id.decision_button).performClick();
    }

    @Test
    public void drawerPicksUpTheStatusAndTheTakeoverMovesHanakoHere() {
        // This device's member, whose e-mail login is not set up here yet.
        User device = new User();
        device.setUuid(TARO_UUID);
        device.setCustomerId("2900000000025");
        device.setUserType("registered_user");
        device.setLoginState(0L);
        UserDao.getInstance().saveUser(context, device);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = main.findViewById(R.id.rv_navigation);
        StandIns.waitFor(() -> takeoverBadge(rows) == View.VISIBLE);

        assertTrue(DrawerJobTest.tapDrawerRow(main, 4) instanceof InheritInputFragment);
        StandIns.waitFor(() -> UserDao.getInstance().load(context).getLoginState() == 1L);
        assertEquals("taro@example.com", UserDao.getInstance().load(context).getEmailAddress());
        StandIns.waitFor(() -> takeoverBadge(rows) == View.INVISIBLE);

        shown(main).getView().findViewById(R.id.login_button).performClick();
        assertEquals(main.getString(R.string.msgi00000002_w), ShadowToast.getTextOfLatestToast());
        takeOver(main, "Wrong2024");
        StandIns.waitFor(() -> main.getString(R.string.msgi02000002_e).equals(ShadowToast.getTextOfLatestToast()));
        shown(main).getView().findViewById(R.id.btn_correct_info).performClick();
        StandIns.waitFor(() -> shown(main) instanceof InheritInputFragment);

        takeOver(main, StandIns.HANAKO_PASSWORD);
        StandIns.waitFor(() -> successDialog(main) != null);
        assertEquals(StandIns.HANAKO_MAIL, UserDao.getInstance().load(context).getEmailAddress());
        ((AlertDialog) successDialog(main).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> shown(main) instanceof HomeFragment);
        // The device's card is now the taken-over member's.
        User here = UserDao.getInstance().load(context);
        assertEquals(StandIns.HANAKO_MAIL, ApiClient.getInstance().memberInfo(here).blockingFirst().getResult().getEmailAddress());

        // The phone it was taken from: its uuid is unknown now, and the app signs it out.
        StandIns.loginHanako();
        MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(() -> shown(old) instanceof LoginConfirmationFragment && ((MyApplication) old.getApplication()).getFavoriteList() == null);
    }
}
