package jp.co.welroro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.welroro.R;
import jp.co.welroro.data.dao.LoginDao;
import jp.co.welroro.data.dao.TutorialDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.fragment.LoginConfirmationFragment;

/** Launch: later runs, and the deep link that names a member. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    @Rule
    public StandIns standIns = new StandIns();

    private static String launch() {
        Robolectric.buildActivity(EntryActivity.class).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesRunsAndOpensDeepLinks() {
        // The first run (to the tutorial) is the start, StartTest.
        TutorialDao.getInstance().saveNonDisplay(RuntimeEnvironment.getApplication(), true);
        assertEquals(MainActivity.class.getName(), launch());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("welroro://user_regist?UUID="
                + StandIns.HANAKO_UUID + "&CustomerID=" + StandIns.HANAKO_ID));
        // The launcher hands the link on to MainActivity.
        Intent routed = shadowOf(Robolectric.buildActivity(EntryActivity.class, link).setup().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, routed.getAction());
        assertEquals(link.getData(), routed.getData());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity main = controller.get();
        StandIns.waitFor(() -> StandIns.HANAKO_MAIL.equals(LoginDao.getInstance().loadEmailAddress(main)));
        // With no member on this device the card signs out to the login screen, which shows the
        // linked member's e-mail whether memberInfo answers before or after.
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof LoginConfirmationFragment && StandIns.HANAKO_MAIL.equals(email(main)));

        // Signed out, the login input on screen gets the linked member's e-mail.
        main.logOut();
        StandIns.waitFor(() -> true);
        StandIns.newIntentWhileStopped(controller, link);
        StandIns.waitFor(() -> StandIns.HANAKO_MAIL.equals(email(main)));
        // On the confirmation step, the address shown is the one that logs in.
        ((EditText) main.findViewById(R.id.email_edit)).setText("other@example.com");
        ((EditText) main.findViewById(R.id.password_edit)).setText(StandIns.HANAKO_PASSWORD);
        main.findViewById(R.id.login_button).performClick();
        StandIns.waitFor(() -> main.findViewById(R.id.decision_button) != null);
        StandIns.newIntentWhileStopped(controller, link);
        StandIns.waitFor(() -> StandIns.HANAKO_MAIL.equals(email(main)));
        main.findViewById(R.id.decision_button).performClick();
        StandIns.waitFor(() -> StandIns.HANAKO_ID.equals(UserDao.getInstance().load(main).getCustomerId()));
    }

    /** The e-mail field of the login screen on top. */
    private static String email(MainActivity main) {
        return ((EditText) main.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.email_edit)).getText().toString();
    }
}
