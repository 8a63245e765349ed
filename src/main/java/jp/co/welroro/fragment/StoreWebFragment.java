/*
 * Shows a store web page in an embedded WebView, loading it with GET, or with a POST of the given
 * body after clearing all cookies when a post parameter is supplied. The URL and optional body
 * come in as fragment arguments from either newInstance, are read in onCreate and used in
 * onCreateView, where the WebView is configured and a button hands the URL to an external viewer
 * through an ACTION_VIEW intent. The inner CustomWebViewClient shows a progress overlay while a
 * page loads, swaps in a fixed error page when the main document fails, and lets the WebView
 * follow links itself.
 */
package jp.co.welroro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.util.AppUtil;

public class StoreWebFragment extends BaseFragment {
    private static final String EXTRA_URL = "url_path";
    private static final String EXTRA_PARAM = "post_param";
    private View progressContainer;
    private WebView webView;
    /**
     * Both start empty, and getString with a default of "" keeps them non-null when an argument is
     * absent, so the one-argument newInstance always leads to the GET path.
     */
    private String urlPath = "";
    private String postParam = "";

    public static StoreWebFragment newInstance(String urlPath) {
        StoreWebFragment fragment = new StoreWebFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, urlPath);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Supplying a post parameter makes onCreateView POST it as the request body instead of a plain
     * GET.
     */
    public static StoreWebFragment newInstance(String urlPath, String postParam) {
        StoreWebFragment fragment = new StoreWebFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, urlPath);
        args.putString(EXTRA_PARAM, postParam);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            urlPath = getArguments().getString(EXTRA_URL, "");
            postParam = getArguments().getString(EXTRA_PARAM, "");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_web, container, false);
        webView = view.findViewById(R.id.web_view);
        webView.clearCache(true);
        webView.setWebViewClient(new CustomWebViewClient());
        AppUtil.showInternetStatus();
        // A non-empty post parameter selects the POST path, which first removes all stored
        // cookies: on API 21 and later through removeAllCookies and flush, and on older levels
        // through CookieSyncManager.
        if (!postParam.isEmpty()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getActivity().getApplicationContext());
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
            // If AppUtil.isValidUrl rejects the URL nothing is loaded and the WebView stays blank;
            // the body is sent as the string's bytes.
            if (AppUtil.isValidUrl(urlPath)) {
                webView.postUrl(urlPath, postParam.getBytes());
            }
        } else {
            if (AppUtil.isValidUrl(urlPath)) {
                webView.loadUrl(urlPath);
            }
            // Built-in zoom controls are enabled only on the GET path.
            webView.getSettings().setBuiltInZoomControls(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        view.findViewById(R.id.btn_go_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2102_OPEN_BROWSER_BUTTON);
                // The button-tap event is logged even with no URL; the browser screen event is
                // logged only when a viewer is actually launched.
                if (urlPath == null || urlPath.length() <= 0) {
                    return;
                }
                sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_SHOPS_WEBSITE_BROWSER_SCREEN);
                Uri u = Uri.parse(urlPath);
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Setting the type to text/html makes the intent resolve only to activities that
                // handle HTML for that URI.
                i.setDataAndType(u,"text/html");
                getActivity().startActivity(i);

            }
        });
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        // Tints the loading spinner gray by multiplying its drawable.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);

        progressContainer = view.findViewById(R.id.progressContainer);
        return view;
    }

    /**
     * Non-static inner class, so it reaches the fragment's progressContainer and webView directly.
     */
    class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Hides the overlay that onPageStarted shows, completing the pair around each page load.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            progressContainer.setVisibility(View.GONE);
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // On newer API levels this also fires for failed subresources, so only a failing main
            // document replaces the whole page with the fixed message.
            if (error != null && request != null && request.isForMainFrame()) {
                // The inline page declares UTF-8 both in its meta tag and in the encoding argument
                // so its non-ASCII heading renders correctly.
                webView.loadData("<html><head><meta http-equiv='content-type' content='text/html;charset=UTF-8'></head>" +
                        "<body><h3>読み込みに失敗しました。</h3></body></html>", "text/html", "utf-8");
            }
        }

        /**
         * Returning false from both overloads, the request form used on newer API levels and the
         * URL form on older ones, keeps link navigation inside this WebView instead of passing it
         * to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The website screen event is logged on every resume, including when returning from the
        // external browser.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_SHOPS_WEBSITE_SCREEN);
    }
}
