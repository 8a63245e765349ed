package jp.co.welroro.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.welroro.R;
import jp.co.welroro.activity.GuestUserSignUpActivity;
import jp.co.welroro.activity.StandIns;
import jp.co.welroro.data.dao.UserDao;

/** The sign-up page's rules: other pages stay in the WebView, an incomplete redirect saves nothing. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void onlyACompleteRegistrationRedirectSavesTheMember() {
        GuestUserSignUpActivity host = Robolectric.buildActivity(GuestUserSignUpActivity.class).setup().get();
        StandIns.waitFor(() -> true);
        WebViewFragment page = (WebViewFragment) host.getSupportFragmentManager().findFragmentById(R.id.container);
        WebView webView = host.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(webView, standIns.server.baseUrl() + "mp/user/UserPolicy.php"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "welroro://user_regist?UUID=" + StandIns.HANAKO_UUID));
        assertNull(UserDao.getInstance().load(host).getUuid());
        assertNull(shadowOf(host).getNextStartedActivity());

        assertFalse(page.goToPrevious());
        shadowOf(webView).pushEntryToHistory(standIns.server.baseUrl() + "mp/user/UserPolicy.php");
        shadowOf(webView).pushEntryToHistory(standIns.server.baseUrl() + "mp/user/SignUp.php");
        assertTrue(page.goToPrevious());
    }
}
