/*
 * Hosts a tab strip over a ViewPager with one flyer list per favorite store plus a trailing
 * all-stores tab. onResume supplies the store list, either from the favorites cached on
 * MyApplication or by requesting them through AppRepository. A successful response is cached there
 * too and turned into Store tabs by setStoreData, which hands them to FlyerPagerAdapter. The
 * request's Disposable is kept in subscription and disposed in onPause, which also hides the
 * progress indicator, so the observer stops receiving results once the screen is paused.
 */
package jp.co.welroro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.common.Constants;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.common.MyApplication;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.FavoriteDto;
import jp.co.welroro.data.model.entity.Favorite;
import jp.co.welroro.data.model.entity.Store;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.data.repository.AppRepository;
import jp.co.welroro.util.AppUtil;
import jp.co.welroro.view.TabLayoutHelper;

public class FlyerHomeFragment extends BaseFragment {

    private TabLayout mTabLayout;
    private FlyerPagerAdapter mPagerAdapter;
    private TabLayoutHelper mTabLayoutHelper;
    /**
     * Loaded in onCreateView and passed to the favorites request, so getFavoriteStoreList relies
     * on onCreateView having run first.
     */
    private User user;
    /**
     * Tab data including the trailing all-stores entry. Null or empty means tabs have not been
     * built yet, which onResume uses to decide whether to load.
     */
    private List<Store> storeList;
    /**
     * Handle of the in-flight favorites request, set in onSubscribe and cleared in onPause.
     */
    private Disposable subscription;

    public static FlyerHomeFragment newInstance() {
        return new FlyerHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) getActivity();
        activity.setStartDate(new Date());
        activity.setSupportActionBar(getResources().getString(R.string.title_fragment_flyer));
        View rootView = inflater.inflate(R.layout.fragment_flyer_home, container, false);

        user = UserDao.getInstance().load(getActivity());

        final ViewPager viewPager = rootView.findViewById(R.id.viewPager);
        mTabLayout = rootView.findViewById(R.id.tabLayout);

        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        mPagerAdapter = new FlyerPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(viewPager);

        mTabLayoutHelper = new TabLayoutHelper(mTabLayout, viewPager);
        mTabLayoutHelper.setAutoAdjustTabModeEnabled(true);
        // The Handler is created on the main thread here, so the character image fades out on the
        // UI thread after Constants.DURATION_CHARACTER_HIDE milliseconds.
        new Handler().postDelayed(
                () -> AppUtil.fadeOutCharacter((ImageView) rootView.findViewById(R.id.iv_character)), Constants.DURATION_CHARACTER_HIDE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tabs are built only once. Later resumes hand the kept list to the adapter and refresh
        // it. Favorites come from the application cache and are requested from the server only
        // when that cache is null or empty.
        if (storeList == null || storeList.size() == 0) {
            //get favorite store list and display flyer by each store
            MyApplication app = (MyApplication) getActivity().getApplication();
            if (app.getFavoriteList() != null && app.getFavoriteList().size() > 0) {
                setStoreData(app.getFavoriteList());
            } else {
                getFavoriteStoreList();
            }
        } else {
            mPagerAdapter.setStoreList(storeList);
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (subscription != null) {
            // Disposing stops the observer from receiving onNext, onError or onComplete after
            // pause. Clearing the field marks that no request is pending.
            subscription.dispose();
            subscription = null;
        }
        // Hides the indicator that getFavoriteStoreList showed, since a disposed request never
        // reaches onComplete or onError.
        dismissProgress();
    }

    public void getFavoriteStoreList() {
        AppUtil.showInternetStatus();
        showProgress();
        Observer observer = new Observer<FavoriteDto>() {

            @Override
            public void onSubscribe(Disposable disposable) {
                subscription = disposable;
            }

            @Override
            public void onNext(FavoriteDto favoriteDto) {
                MainActivity activity = (MainActivity) getActivity();
                // Only REQUEST_ERR and AUTH_ERR are treated as failures; any other status is read
                // as a successful result.
                switch (ApiDto.Status.toStatus(favoriteDto.getStatus())) {
                    case REQUEST_ERR:
                        showToast(getString(R.string.error_message) + favoriteDto.getMessage());
                        AppUtil.showInternetStatus();
                        break;
                    case AUTH_ERR:
                        showToast(getString(R.string.msgi02000002_e));
                        activity.logOut();
                        break;
                    default:
                        // Caching the list on MyApplication lets later visits build tabs in
                        // onResume without a new request.
                        List<Favorite> favoriteList = favoriteDto.getResult().getFavoriteList();
                        ((MyApplication) getActivity().getApplication()).setFavoriteList(favoriteList);
                        setStoreData(favoriteList);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                // A detached fragment has no activity and getString would throw, so errors
                // arriving after detach are dropped.
                if (getActivity() == null) {
                    return;
                }
                if (e instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onComplete() {
                dismissProgress();
            }
        };

        AppRepository appRepository = new AppRepository();
        // The returned observable is subscribed with the observer above. RxJava calls onSubscribe
        // first, so subscription is set before any result arrives.
        appRepository.favoriteStoreList(user)
                .subscribe(observer);
    }

    /**
     * Rebuilds storeList from the favorites. Each favorite becomes a Store marked as favorite with
     * its id, name and store type, and an all-stores entry with a null id is appended last.
     * Favorites A and B therefore give tabs A, B, all. An empty list still yields the single
     * all-stores tab.
     */
    private void setStoreData(List<Favorite> favoriteList) {
        storeList = new ArrayList<>();
        Store storeDefault = new Store();
        storeDefault.setName(getString(R.string.title_tab_all));
        storeDefault.setId(null);
        for (Favorite favorite : favoriteList) {
            Store newStore = new Store();
            newStore.setFavorite(true);
            newStore.setId(favorite.getId());
            newStore.setName(favorite.getName());
            newStore.setStoreType(favorite.getStoreType());
            storeList.add(newStore);
        }
        storeList.add(storeDefault);
        mPagerAdapter.setStoreList(storeList);
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Creates one FlyerListFragment per Store in list order and titles each tab with that store's
     * name.
     */
    public class FlyerPagerAdapter extends FragmentPagerAdapter {

        private List<Store> storeList;

        FlyerPagerAdapter(FragmentManager fm) {
            super(fm);
            // Starts empty, so getCount returns 0 and the pager shows no pages until setStoreList
            // is called.
            storeList = new ArrayList<>();
        }

        void setStoreList(List<Store> storeList) {
            // Keeps the caller's list rather than a copy, so the fragment and the adapter share
            // the same list.
            this.storeList = storeList;
        }

        @Override
        public Fragment getItem(int position) {
            return FlyerListFragment.newInstance(storeList.get(position));
        }

        @Override
        public int getCount() {
            return storeList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return storeList.get(position).getName();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
