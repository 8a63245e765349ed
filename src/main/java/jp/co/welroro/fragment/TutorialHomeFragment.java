/*
 * Runs the first-launch tutorial as a ViewPager of eight child pages with a dot indicator that
 * cannot be clicked, plus a path for signing in as a guest. The hosting activity moves between
 * pages through onClickNext, onClickPrevious and canBack. Each page selection sends that page's
 * title to a TutorialActivity host and unlocks the next button on the TutorialFragmentE page.
 * onClickGuest shows progress, fetches guest data from the API, stores it as a "guest" user
 * through UserDao and asks the activity to log in; errors end in a toast instead. The views and
 * adapter are built in onCreateView, so the click methods must only be called after it.
 */
package jp.co.welroro.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.TutorialActivity;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.UserDto;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.util.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TutorialHomeFragment  extends BaseFragment {

    private static final String TAG = TutorialHomeFragment.class.getName();

    private ViewPager mViewPager;
    private SpringDotsIndicator mIndicatorView;
    private TutorialPagerAdapter mTutorialPagerAdapter;

    /**
     * Title string resources indexed by page position; onPageSelected and getItem both read
     * titles[position], so the order must follow childFragments.
     */
    private int[] titles = new int[] {
            R.string.tutorial_title_empty,R.string.tutorial_title_empty,
            R.string.tutorial_title_empty,R.string.tutorial_title_empty,R.string.tutorial_title_empty,
            R.string.tutorial_title_empty,R.string.tutorial_title3,R.string.tutorial_title4,R.string.tutorial_title4
    };

    /**
     * Shared API client, used here only by handleGuestUser.
     */
    private Api api = ApiClient.getInstance();

    public static TutorialHomeFragment newInstance(){
        return new TutorialHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_home, container, false);

        mTutorialPagerAdapter = new TutorialPagerAdapter(getChildFragmentManager());
        mViewPager = view.findViewById(R.id.pager);
        mViewPager.setAdapter(mTutorialPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only a TutorialActivity host gets its toolbar title updated; any other host is
                // skipped silently.
                if (getActivity() instanceof TutorialActivity) {
                    ((TutorialActivity)getActivity()).setSupportActionBar(getString(titles[position]));
                }
                // FragmentPagerAdapter tags its pages as "android:switcher:<viewId>:<position>"
                Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:"+R.id.pager+":"+position);
                // Only the page at position 5 reacts: selecting it finds the TutorialFragmentE
                // instance and enables its next button, while a page not yet created gives null
                // and fails the instanceof check.
                if(fragment instanceof TutorialFragmentE) {
                    ((TutorialFragmentE) fragment).enableNextBtn();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mIndicatorView = view.findViewById(R.id.page_control);
        mIndicatorView.setViewPager(mViewPager);
        // Indicator clicks are turned off so the page changes only by swiping or through the
        // button methods.
        mIndicatorView.setClickable(false);
        mIndicatorView.setDotsClickable(false);

        return view;
    }

    public void onClickNext () {

        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_WALKTHROUGH_NEXT_BUTTON);

        // On the last page ViewPager clamps the +1 target, so the page stays put, but the log
        // event is still sent.
        mViewPager.setCurrentItem(
                mViewPager.getCurrentItem() + 1);
    }

    public void onClickGuest() {
        handleGuestUser();
    }

    public void onClickPrevious () {
        mViewPager.setCurrentItem(
                mViewPager.getCurrentItem() - 1);
    }

    /**
     * True only at positions 6 and 7, the terms page and the sign-up web page; positions 0 to 5
     * return false.
     */
    public boolean canBack() {
        return mViewPager.getCurrentItem() > 5;
    }

    private class TutorialPagerAdapter extends FragmentPagerAdapter {

        /**
         * The pages are created once per adapter, in the instance initializer, and getItem returns
         * them by index; index 7 is a web page whose base URL comes from a system property, with a
         * built-in fallback.
         */
        private Fragment[] childFragments;

        {
            childFragments = new Fragment[] {
                    new WelcomeFragment(),
                    new TutorialFragmentA(),
                    new TutorialFragmentB(),
                    new TutorialFragmentC(),
                    new TutorialFragmentD(),
                    new TutorialFragmentE(),
                    new TermsFragment(),
                    WebViewFragment.newInstance(System.getProperty("jp.co.welroro.web.url", "https://service.example/mp/") + "user/SignUp.php?terminaltype=3", FirebaseLogConstants.EVG_SIGNUP_BROWSER_SCREEN, false)
            };
        };

        private TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when a page's fragment is first created, so
            // the title set here also covers the first page, before any onPageSelected event.
            if (!(getActivity() instanceof TutorialActivity)) return childFragments[position];

            ((TutorialActivity)getActivity()).setSupportActionBar(getString(titles[position]));
            return childFragments[position];
        }

        @Override
        public int getCount() {
            return childFragments.length;
        }
    }

    private void handleGuestUser() {
        // The connectivity status is shown before the request is sent, so the user sees an offline
        // state early.
        AppUtil.showInternetStatus();
        showProgress();
        /**
         * Display the loading screen
         * Load guest user info from API
         */
        api.getGuestUserInfo().enqueue(new Callback<UserDto>() {
            @Override
            public void onResponse(Call<UserDto> call, Response<UserDto> response) {

                // Progress is dismissed before the detach check, so the dialog closes even when
                // the fragment is gone.
                dismissProgress();

                // The reply can arrive after the fragment has left its activity; getString and
                // navigation would then fail, so nothing more is done.
                if (getActivity() == null) return;

                if (response.isSuccessful()) {

                    UserDto userDto = response.body();
                    /**
                     * Get user info from api response.
                     * Save user info to database
                     */

                    switch (ApiDto.Status.toStatus(userDto.getStatus())){

                        // Every status other than REQUEST_ERR and AUTH_ERR, success included, is
                        // treated as a valid guest login.
                        default:
                            User user = userDto.getResult();
                            // The user is marked as a guest before saving, so the stored row
                            // records the kind of account.
                            user.setUserType("guest");

                            /** Insert data user to database **/
                            UserDao.getInstance().saveUser(getContext(), user);

                            Log.d(TAG,"userDto result:\n" +
                                    "customerId: " + user.getCustomerId() + "\n" +
                                    "emailAddress: " + user.getEmailAddress() + "\n" +
                                    "loginStateString: " + user.getLoginStateString() + "\n"
                                    + "loginState: " + user.getLoginState() + "\n"
                                    + "userType: " + user.getUserType() + "\n"
                                    + "uuid: " + user.getUuid());
                            // Navigation runs only after the user row has been saved.
                            navigateToHomeForGuestUser();
                            break;

                        case REQUEST_ERR:
                            showToast(userDto.getMessage());
                            AppUtil.showInternetStatus();
                            break;
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            break;
                    }

                } else {
                    // A non-2xx HTTP reply ends here with the generic error toast and the
                    // connectivity status.
                    Log.d(TAG,"error_code:" + response.code());
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
            @Override
            public void onFailure(Call<UserDto> call, Throwable t) {

                dismissProgress();

                if(t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }

                // The error is still logged after detaching, but UI feedback is skipped.
                if (getActivity() == null) return;

                // ConnectException gives the connection warning, both timeout types give the
                // timeout message, and any other error gives the generic message plus the
                // connectivity status.
                if (t instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    if (t instanceof HttpException) {
                        ((HttpException) t).response();
                    }
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });
    }

    private void navigateToHomeForGuestUser() {

        // Login is handed to the activity; a host of another type gets no navigation.
        if (getActivity() instanceof TutorialActivity) {
            ((TutorialActivity) getActivity()).onDoLogin();
        }
    }
}
