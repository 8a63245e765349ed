package jp.co.welroro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.welroro.R;
import jp.co.welroro.data.dao.LoginDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.HomeFragment;
import jp.co.welroro.fragment.LicenseFragment;

/** The drawer's pages: web pages, the prescription app, the contact mail, licences, version. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {
    private static final String PRESCRIPTION_APP = "jp.co.welroro.soushin";

    @Rule
    public StandIns standIns = new StandIns();

    /** Opens the drawer with the menu button and taps its row at the position, as the user does. */
    public static Fragment tapDrawerRow(MainActivity main, int position) {
        main.findViewById(R.id.menu_button).performClick();
        RecyclerView rows = main.findViewById(R.id.rv_navigation);
        rows.scrollToPosition(position);
        StandIns.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.navItemContainer).performClick();
        StandIns.waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String page(MainActivity main, int position) {
        WebView web = tapDrawerRow(main, position).getView().findViewById(R.id.web_view);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void drawerRowsOpenTheirPages() throws Exception {
        StandIns.loginHanako();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.tv_version_info)).getText().toString());

        String pages = standIns.server.baseUrl();
        // Customer info is posted the member's uuid (Robolectric's WebView keeps no posted URL).
        Bundle customerInfo = tapDrawerRow(main, 3).getArguments();
        assertEquals(pages + "mp/user/UserInfo.php?terminaltype=3", customerInfo.getString("url_path"));
        assertEquals("{\"uuid\":\"" + StandIns.HANAKO_UUID + "\"}", customerInfo.getString("post_param"));
        // A changed e-mail: the page's redirect is handed on as a link, and the app reads the member again.
        WebView infoPage = main.findViewById(R.id.web_view);
        assertTrue(StandIns.submitOnTheWebPage(infoPage, customerInfo.getString("url_path"),
                "uuid=" + StandIns.HANAKO_UUID + "&mail_address=changed@example.com"));
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        StandIns.waitFor(() -> "changed@example.com".equals(LoginDao.getInstance().loadEmailAddress(main)));
        assertEquals(pages + "mp/user/QA.php?terminaltype=3", page(main, 5));
        assertEquals(pages + "mp/user/CardAgreement.php?terminaltype=3", page(main, 6));
        assertEquals(pages + "mp/user/UserPolicy.php?terminaltype=3", page(main, 7));
        assertEquals(pages + "mp/user/PrivacyPolicy.php?terminaltype=3", page(main, 8));
        assertEquals(pages + "company/", page(main, 11));
        assertTrue(tapDrawerRow(main, 12) instanceof LicenseFragment);

        // The prescription app: its store page while it is missing, the app once it is there.
        tapDrawerRow(main, 9);
        assertEquals("market://details?id=" + PRESCRIPTION_APP, shadowOf(main).getNextStartedActivity().getDataString());
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PRESCRIPTION_APP;
        launcher.activityInfo.name = PRESCRIPTION_APP + ".MainActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PRESCRIPTION_APP), launcher);
        tapDrawerRow(main, 9);
        assertEquals(PRESCRIPTION_APP + ".MainActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Contact: tapping the address and confirming writes a mail with the member id in its subject.
        tapDrawerRow(main, 10).getView().findViewById(R.id.email_id_text).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> true);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri mailTo = mail.getData();
        assertEquals(main.getString(R.string.support_email), mailTo.getQueryParameter("to"));
        assertEquals(StandIns.HANAKO_ID + " " + main.getString(R.string.inquiry_about_evergreen_app), mailTo.getQueryParameter("subject"));
    }

    @Test
    public void guestsCantOpenTheMembersRows() {
        User guest = new User();
        guest.setUuid("guest-uuid");
        guest.setUserType("guest");
        guest.setLoginState(0L);
        UserDao.getInstance().saveUser(RuntimeEnvironment.getApplication(), guest);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertSame(home, tapDrawerRow(main, 2));
        assertTrue(tapDrawerRow(main, 12) instanceof LicenseFragment);
        // Back on a page returns to the home tab; there, an open drawer is closed first, and then
        // back leaves the app.
        pressBack(main);
        assertFalse(main.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        pressBack(main);
        assertFalse(main.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        pressBack(main);
        assertTrue(main.isFinishing());
    }
}
