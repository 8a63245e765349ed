package jp.co.welroro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welroro.data.dao.LoginDao;
import jp.co.welroro.data.dao.TutorialDao;

/** Launch (A1): later runs, and the deep link that names a member. */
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        StandIns.waitFor(() -> StandIns.HANAKO_MAIL.equals(LoginDao.getInstance().loadEmailAddress(main)));
    }
}
