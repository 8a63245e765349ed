package jp.co.welroro.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.model.entity.User;
import stubs.app.AppApiServer;

/**
 * Runs the app's API stand-in for a test, with the app's base URL settings pointing at it, and
 * waits for the app's network replies on the main thread.
 */
public class StandIns extends ExternalResource {
    /** Members of the stand-in's seed. */
    public static final String HANAKO_UUID = "9b0c8f64-1d1e-4c5a-9a53-2f3c1e0d7a11";
    public static final String HANAKO_ID = "2900000000018";
    public static final String HANAKO_MAIL = "hanako@example.com";
    public static final String HANAKO_PASSWORD = "Hanako2024";

    /** The image and flyer hosts' settings: paths from the API are joined to them. */
    private static final String[] HOSTS = {"jp.co.welroro.coupon.host", "jp.co.welroro.notice.host", "jp.co.welroro.flyer.host"};

    public AppApiServer server;

    @Override
    protected void before() throws Throwable {
        server = AppApiServer.start(0);
        System.setProperty("jp.co.welroro.api.url", server.apiUrl());
        System.setProperty("jp.co.welroro.web.url", server.baseUrl() + "mp/");
        System.setProperty("jp.co.welroro.ireceipt.url", server.baseUrl());
        System.setProperty("jp.co.welroro.company.url", server.baseUrl());
        for (String host : HOSTS) {
            System.setProperty(host, server.baseUrl().substring(0, server.baseUrl().length() - 1));
        }
    }

    @Override
    protected void after() {
        System.clearProperty("jp.co.welroro.api.url");
        System.clearProperty("jp.co.welroro.web.url");
        System.clearProperty("jp.co.welroro.ireceipt.url");
        System.clearProperty("jp.co.welroro.company.url");
        for (String host : HOSTS) {
            System.clearProperty(host);
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds (the replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Fills in the stand-in's sign-up form shown in the WebView and hands the page's redirect to
     * the WebView's client, as the WebView does.
     */
    public static boolean signUpOnTheWebPage(WebView webView, String mail) throws IOException {
        return submitOnTheWebPage(webView, shadowOf(webView).getLastLoadedUrl(),
                "mail_address=" + URLEncoder.encode(mail, "UTF-8") + "&password=NewMember1");
    }

    /** Posts the form to the stand-in's page and hands its redirect to the WebView's client, as the WebView does. */
    public static boolean submitOnTheWebPage(WebView webView, String url, String form) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, post.getHeaderField("Location"));
    }

    /** Hands the intent to the activity while it is stopped, as Android does when another screen is on top. */
    public static void newIntentWhileStopped(ActivityController<?> controller, Intent intent) {
        controller.pause().stop();
        controller.newIntent(intent).restart().resume();
    }

    /** Stores the seed member Hanako as the logged-in user, as a login leaves it. */
    public static void loginHanako() {
        User user = new User();
        user.setUuid(HANAKO_UUID);
        user.setCustomerId(HANAKO_ID);
        user.setEmailAddress(HANAKO_MAIL);
        user.setUserType("registered_user");
        user.setLoginState(1L);
        UserDao.getInstance().saveUser(RuntimeEnvironment.getApplication(), user);
    }
}
