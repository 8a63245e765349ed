/*
 * Shows a tab strip and pager with one news list page per favorite store, plus a last page for a
 * store with a null id. The list of stores comes from one of three places, tried in order: the
 * list this fragment already keeps, the favorite list cached on the application object, or a
 * server request whose result is written back to that cache. setStoreData turns the favorites into
 * Store tabs and hands them to NewsPagerAdapter, which builds a NewsListFragment for each
 * position. The pending request's Disposable is kept so that onPause can cancel it.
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

public class NewsHomeFragment extends BaseFragment {
    private TabLayout mTabLayout;
    // storeList for tab
    private List<Store> storeList;
    private NewsPagerAdapter mPagerAdapter;
    private TabLayoutHelper mTabLayoutHelper;
    /**
     * Set in onSubscribe of the favorites request and cleared in onPause. It is null when no
     * request is pending.
     */
    private Disposable subscription;
    /**
     * Loaded in onCreateView and passed to the favorites request, so onCreateView must run before
     * getFavoriteStoreList.
     */
    private User user;

    public static NewsHomeFragment newInstance() {
        return new NewsHomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity. Any other host throws ClassCastException
        // here.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setStartDate(new Date());
        mainActivity.setSupportActionBar(getResources().getString(R.string.title_campaign));
        View view = inflater.inflate(R.layout.fragment_news_home, container, false);
        user = UserDao.getInstance().load(getActivity());
        ViewPager mViewPager = view.findViewById(R.id.viewPager);
        mTabLayout = view.findViewById(R.id.tabLayout);
        //Creating our pager adapter
        mPagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        //Adding onTabSelectedListener to swipe views
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayoutHelper = new TabLayoutHelper(mTabLayout, mViewPager);
        mTabLayoutHelper.setAutoAdjustTabModeEnabled(true);
        // postDelayed counts in milliseconds. The lambda reads the character image from the view
        // inflated here, not through getView().
        new Handler().postDelayed(() -> AppUtil.fadeOutCharacter((ImageView) view.findViewById(R.id.iv_character)), Constants.DURATION_CHARACTER_HIDE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the tabs already exist, hand the kept list to the pager and refresh it. Otherwise use
        // the favorite list cached on MyApplication, and call the server only when that cache is
        // null or empty.
        if (storeList != null && storeList.size() != 0) {
            mPagerAdapter.setStoreList(storeList);
            mPagerAdapter.notifyDataSetChanged();
        } else {
            if (((MyApplication) getActivity().getApplication()).getFavoriteList() != null && ((MyApplication) getActivity().getApplication()).getFavoriteList().size() > 0) {
                setStoreData(((MyApplication) getActivity().getApplication()).getFavoriteList());
            } else {
                getFavoriteStoreList();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling means a late response never reaches onNext after pause. onComplete and
        // onError will not run either, so the progress indicator is dismissed here.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        dismissProgress();
    }

    /**
     * Progress is shown before subscribing and is dismissed only by onComplete or onError.
     */
    public void getFavoriteStoreList() {
        AppUtil.showInternetStatus();
        showProgress();
        Observer<FavoriteDto> observer = new Observer<FavoriteDto>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscription = d;
            }

            @Override
            public void onNext(FavoriteDto response) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // REQUEST_ERR appends the server message to the generic error, and AUTH_ERR logs
                // the user out. Every other status is treated as success and reads the favorite
                // list from the result.
                switch (ApiDto.Status.toStatus(response.getStatus())) {
                    case REQUEST_ERR:
                        showToast(getString(R.string.error_message) + response.getMessage());
                        AppUtil.showInternetStatus();
                        break;
                    case AUTH_ERR:
                        showToast(getString(R.string.msgi02000002_e));
                        mainActivity.logOut();
                        break;
                    default:
                        List<Favorite> favoriteList = response.getResult().getFavoriteList();
                        ((MyApplication) getActivity().getApplication()).setFavoriteList(favoriteList);
                        setStoreData(favoriteList);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                // onError can arrive after the fragment is detached. getString needs an attached
                // context, so it returns early in that case.
                if (getActivity() == null) {
                    return;
                }
                // Connection failures, timeouts and all other errors each get their own message.
                // Only the last case also refreshes the internet status.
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
        new AppRepository().favoriteStoreList(user).subscribe(observer);
    }

    /**
     * Each call replaces storeList. For example, favorites A and B become the tabs [A, B, all]:
     * each favorite tab is flagged as a favorite and keeps its id, name and store type. The "all"
     * tab has a null id and is always added last.
     */
    private void setStoreData(List<Favorite> favoriteList) {
        storeList = new ArrayList<>();
        Store store = new Store();
        store.setName(getString(R.string.title_tab_all));
        store.setId(null);
        for (Favorite favorite : favoriteList) {
            Store store1 = new Store();
            store1.setFavorite(true);
            store1.setId(favorite.getId());
            store1.setName(favorite.getName());
            store1.setStoreType(favorite.getStoreType());
            storeList.add(store1);
        }
        storeList.add(store);
        mPagerAdapter.setStoreList(storeList);
        mPagerAdapter.notifyDataSetChanged();
    }


    /**
     * FragmentPagerAdapter keeps the fragments it creates in the child FragmentManager and calls
     * getItem only for a position that has no fragment yet. The count and titles are read from the
     * current list.
     */
    public class NewsPagerAdapter extends FragmentPagerAdapter {

        private List<Store> storeList = new ArrayList<>();

        NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the reference, not a copy. The caller must call notifyDataSetChanged afterwards.
         */
        void setStoreList(List<Store> storeList) {
            this.storeList = storeList;
        }

        @Override
        public Fragment getItem(int position) {
            return NewsListFragment.newInstance(storeList.get(position));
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
