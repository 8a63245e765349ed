package jp.co.welroro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.activity.TutorialActivity;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.fragment.dialog.ForgotEmailDialogFragment;
import jp.co.welroro.fragment.dialog.LoginSuccessDialogFragment;

/** Log in and log out, forgotten password and forgotten login e-mail. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StandIns standIns = new StandIns();

    private TutorialActivity tutorial;

    private Fragment top() {
        StandIns.waitFor(() -> true);
        return tutorial.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void openLogin() {
        tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        StandIns.waitFor(() -> true);
        tutorial.findViewById(R.id.btn_membership_info).performClick();
        assertTrue(top() instanceof LoginConfirmationFragment);
    }

    private void enter(String mail, String password) {
        ((EditText) top().getView().findViewById(R.id.email_edit)).setText(mail);
        ((EditText) top().getView().findViewById(R.id.password_edit)).setText(password);
        top().getView().findViewById(R.id.login_button).performClick();
    }

    private static void pressOk(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void logInAndOut() {
        openLogin();
        enter(StandIns.HANAKO_MAIL, "short");
        assertEquals(tutorial.getString(R.string.msgi00000005_w), ShadowToast.getTextOfLatestToast());
        // A hyphen passes the local check; the server judges the password.
        enter(StandIns.HANAKO_MAIL, "Wrong-Pass1");
        assertTrue(top() instanceof LoginInputFragment);
        top().getView().findViewById(R.id.decision_button).performClick();
        StandIns.waitFor(() -> tutorial.getString(R.string.msgi02000002_e).equals(ShadowToast.getTextOfLatestToast()));

        tutorial.getSupportFragmentManager().popBackStackImmediate();
        enter(StandIns.HANAKO_MAIL, StandIns.HANAKO_PASSWORD);
        assertTrue(top() instanceof LoginInputFragment);
        top().getView().findViewById(R.id.decision_button).performClick();
        StandIns.waitFor(() -> tutorial.getSupportFragmentManager().findFragmentByTag("dialog") instanceof LoginSuccessDialogFragment);
        assertEquals(StandIns.HANAKO_ID, UserDao.getInstance().load(tutorial).getCustomerId());
        pressOk((DialogFragment) tutorial.getSupportFragmentManager().findFragmentByTag("dialog"));
        StandIns.waitFor(() -> shadowOf(tutorial).peekNextStartedActivity() != null);
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StandIns.waitFor(() -> true);
        main.logOut();
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginConfirmationFragment);
        assertNull(UserDao.getInstance().load(main).getUuid());
    }

    @Test
    public void forgottenPasswordAndLoginMail() {
        openLogin();
        top().getView().findViewById(R.id.password_reset_text1).performClick();
        assertTrue(top() instanceof ForgotPasswordFragment);
        ((EditText) top().getView().findViewById(R.id.email_edit)).setText(StandIns.HANAKO_MAIL);
        top().getView().findViewById(R.id.send_button).performClick();
        StandIns.waitFor(() -> tutorial.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ForgotEmailDialogFragment);
        pressOk((DialogFragment) tutorial.getSupportFragmentManager().findFragmentByTag("dialog"));
        StandIns.waitFor(() -> top() instanceof LoginConfirmationFragment);

        top().getView().findViewById(R.id.forget_id_text1).performClick();
        assertTrue(top() instanceof ForgotEmailFragment);
        top().getView().findViewById(R.id.email_id_text).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> shadowOf(tutorial).peekNextStartedActivity() != null);
        Intent mail = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(tutorial.getString(R.string.support_email), mail.getData().getQueryParameter("to"));
    }
}
