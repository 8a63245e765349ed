package jp.co.welroro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.HashMap;

import jp.co.welroro.R;
import jp.co.welroro.common.Constants;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.listener.TutorialEventListener;
import jp.co.welroro.util.AppUtil;

/**
 * Shows a web page: a GET (optionally with request headers), or a POST of the given parameter.
 * When the sign-up page redirects to the registration-done address (host user_regist with the
 * UUID and CustomerID query keys), the new member is saved and the host is told through
 * TutorialEventListener.onDoRegistration. The info-change-done address (host user_info_change_ok)
 * is handed on as a link, to the activity whose filter names it.
 */
public class WebViewFragment extends BaseFragment {
    private static final String EXTRA_URL = "url_path";
    private static final String EXTRA_PARAM = "post_param";
    private static final String EXTRA_HEADERS = "headers";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SCREEN = "screen_name";
    private static final String EXTRA_ZOOM = "zoom";

    private WebView webView;
    private View progressContainer;
    private String urlPath = "";
    private String postParam = "";
    private HashMap<String, String> headers;
    private String title;
    private String screenName;

    /**
     * A GET; zoomEnabled turns on the zoom controls.
     */
    public static WebViewFragment newInstance(String urlPath, String screenName, boolean zoomEnabled) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_ZOOM, zoomEnabled);
        return newInstance(args, urlPath, screenName);
    }

    /**
     * A POST of postParam to the page.
     */
    public static WebViewFragment newInstance(String urlPath, String postParam, String screenName) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PARAM, postParam);
        return newInstance(args, urlPath, screenName);
    }

    /**
     * A GET that sends the given request headers.
     */
    public static WebViewFragment newInstance(String urlPath, HashMap<String, String> headers, String screenName) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_HEADERS, headers);
        return newInstance(args, urlPath, screenName);
    }

    /**
     * A GET, or a POST when postParam is set, with the title shown above the page.
     */
    public static WebViewFragment newInstance(String urlPath, String postParam, String title, String screenName) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PARAM, postParam);
        args.putString(EXTRA_TITLE, title);
        return newInstance(args, urlPath, screenName);
    }

    private static WebViewFragment newInstance(Bundle args, String urlPath, String screenName) {
        WebViewFragment fragment = new WebViewFragment();
        args.putString(EXTRA_URL, urlPath);
        args.putString(EXTRA_SCREEN, screenName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            urlPath = getArguments().getString(EXTRA_URL, "");
            postParam = getArguments().getString(EXTRA_PARAM, "");
            headers = (HashMap<String, String>) getArguments().getSerializable(EXTRA_HEADERS);
            title = getArguments().getString(EXTRA_TITLE);
            screenName = getArguments().getString(EXTRA_SCREEN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        if (title != null && !title.isEmpty()) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        } else {
            view.findViewById(R.id.title_container).setVisibility(View.GONE);
        }
        progressContainer = view.findViewById(R.id.progressContainer);
        webView = view.findViewById(R.id.web_view);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(getArguments() != null && getArguments().getBoolean(EXTRA_ZOOM));
        AppUtil.showInternetStatus();
        if (AppUtil.isValidUrl(urlPath)) {
            if (!postParam.isEmpty()) {
                webView.postUrl(urlPath, postParam.getBytes());
            } else if (headers != null) {
                webView.loadUrl(urlPath, headers);
            } else {
                webView.loadUrl(urlPath);
            }
        }
        return view;
    }

    /**
     * Steps back in the page history. False when there is none, and the caller leaves the page.
     */
    public boolean goToPrevious() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Returns true when the address is the registration-done address and was handled here.
     */
    private boolean handleRegistration(Uri uri) {
        if (!Constants.URL_HOST_REGIST_DONE.equals(uri.getHost())) {
            return false;
        }
        String uuid = uri.getQueryParameter(Constants.URL_QUERY_KEY);
        String customerId = uri.getQueryParameter(Constants.URL_QUERY_ID_KEY);
        if (getActivity() != null && !AppUtil.isEmpty(uuid) && !AppUtil.isEmpty(customerId)) {
            User user = new User();
            user.setUuid(uuid);
            user.setCustomerId(customerId);
            user.setUserType(Constants.REGISTERED_USER);
            user.setLoginState(Constants.LOGIN_STATE_SUCCESS);
            UserDao.getInstance().saveUser(getActivity(), user);
            if (getActivity() instanceof TutorialEventListener) {
                ((TutorialEventListener) getActivity()).onDoRegistration();
            }
        }
        return true;
    }

    class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressContainer.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (Constants.URL_HOST_USER_INFO_CHANGE_OK.equals(uri.getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
            return handleRegistration(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (screenName != null) {
            sendFirebaseLogEventForScreens(getActivity(), screenName);
        }
    }
}
