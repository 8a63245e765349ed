/*
 * Shows a paged two-column staggered grid of notices for the store passed in the arguments. Pages
 * are requested with an offset equal to the number of notices already held, appended to
 * noticeList, and bound again. A page load starts from reloadData, on resume or when the page
 * becomes visible, or from the scroll listener near the end of the list, and isLoading keeps loads
 * from overlapping. When the activity was opened with the FROM_PUSH extra and NiftyPreference
 * holds category info, a separate request without paging fills noticeListAll and then opens the
 * notice whose id matches. onPause cancels both requests.
 */
package jp.co.welroro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.common.Constants;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.adapter.NewsListAdapter;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.NoticeDto;
import jp.co.welroro.data.model.entity.Notice;
import jp.co.welroro.data.model.entity.NoticeBody;
import jp.co.welroro.data.model.entity.Store;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.data.repository.AppRepository;
import jp.co.welroro.notification.CategoryInfo;
import jp.co.welroro.notification.NiftyPreference;
import jp.co.welroro.util.AppUtil;
import jp.co.welroro.view.NewsListGridItemDecoration;

import org.parceler.Parcels;

public class NewsListFragment extends BaseFragment {

    private static final String EXTRA_STORE_INFO = "store_info";
    // can not click 'store' button twice or more
    public static boolean isStoreClicked;
    private StaggeredGridLayoutManager gridLayoutManager;
    private RecyclerView newsRecyclerView;
    private RecyclerView.SmoothScroller smoothScroller;
    private NewsListAdapter newsListAdapter;
    /**
     * Grows with each appended page and is never cleared here, so reloadData rebinds it instead of
     * fetching again.
     */
    private List<Notice> noticeList = new ArrayList<>();
    /**
     * Filled only by getNewsListAll, and searched by open.
     */
    private List<Notice> noticeListAll = new ArrayList<>();
    private Disposable subscription;
    private Disposable subscriptionToAllNewsList;
    private Store store;
    /**
     * True from just before a page request subscribes until onComplete, onError or onPause. It
     * stops scrolling and reloadData from starting a second page request.
     */
    private boolean isLoading = false;

    public static NewsListFragment newInstance() {
        return new NewsListFragment();
    }

    public static NewsListFragment newInstance(Store store) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_STORE_INFO, Parcels.wrap(store));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setSupportActionBar(getResources().getString(R.string.title_campaign));

        // Requires the arguments set by newInstance(Store). The no-argument factory sets none.
        store = (Store) Parcels.unwrap(getArguments().getParcelable(EXTRA_STORE_INFO));
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        // Two vertical columns. GAP_HANDLING_NONE stops the layout manager from moving items
        // between columns to fill gaps.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // Used by the up button. SNAP_TO_START aligns the target item with the top of the list
        // instead of scrolling only until it is visible.
        smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        newsRecyclerView = view.findViewById(R.id.list_view);
        newsRecyclerView.setLayoutManager(gridLayoutManager);
        int spacing_m = getResources().getDimensionPixelSize(R.dimen.text_padding_m);
        newsRecyclerView.addItemDecoration(new NewsListGridItemDecoration(spacing_m));
        newsListAdapter = new NewsListAdapter(getContext(), store, newsListAdapterListener);
        newsRecyclerView.setAdapter(newsListAdapter);
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //check for scroll down
                if (dy > 0 && !isLoading) {
                    int visibleItemCount = gridLayoutManager.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    // Only the first column's first visible position is used.
                    int[] firstVisibleItemPositions = gridLayoutManager.findFirstVisibleItemPositions(null);
                    int pastVisibleItems = 0;
                    if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {
                        pastVisibleItems = firstVisibleItemPositions[0];
                    }
                    // Loads the next page once the visible items reach the end. Example: with 10
                    // items, 6 children laid out and a first visible position of 4, 6 + 4 >= 10,
                    // so a request starts.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        getNewsList();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).showMyStoreBtn(true);
        // Only the visible page loads and logs here. A page resumed offscreen loads later through
        // setUserVisibleHint.
        if (!getUserVisibleHint()) {
            return;
        }
        // reset boolean "isStoreClicked"
        isStoreClicked = false;
        reloadData();
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_NEWS_LIST_SCREEN);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed check keeps reloadData from running before onCreateView has built the
        // recycler and adapter.
        if (isVisibleToUser && isResumed()) {
            reloadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing stops onComplete from running, so isLoading is cleared here. Otherwise later
        // loads would stay blocked.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
            isLoading = false;
        }
        if (subscriptionToAllNewsList != null) {
            subscriptionToAllNewsList.dispose();
            subscriptionToAllNewsList = null;
        }
        dismissProgress();
    }

    private void reloadData() {
        // Notices already held are rebound without a request. An empty list fetches the first
        // page unless a page request is already running.
        if (noticeList != null && noticeList.size() != 0) {
            setNewsList();
        } else if (!isLoading) {
            getNewsList();
        }
        if (getActivity() == null) {
            return;
        }
        // The push path runs only when the activity intent carries FROM_PUSH and category info is
        // stored. The matching notice is opened when the full list has arrived.
        if (getActivity().getIntent()
                .getBooleanExtra("FROM_PUSH", false)) {
            NiftyPreference niftyPreference = new NiftyPreference(getActivity().getApplicationContext());
            if (niftyPreference.hasCategoryInfo()) {
                getNewsListAll();
            }
        }
    }

    /**
     * True if the list can scroll in either direction.
     */
    public boolean isRecyclerScrollable() {
        return newsRecyclerView.canScrollVertically(1) || newsRecyclerView.canScrollVertically(-1);
    }

    private void setNewsList() {
        newsListAdapter.setNewsList(noticeList);
        // The check is posted so that it runs after layout, when canScrollVertically reflects the
        // newly bound items.
        newsRecyclerView.post(() -> {
            if (isRecyclerScrollable()) {
                newsListAdapter.setScrollable(true);
            } else {
                newsListAdapter.setScrollable(false);
            }
        });
    }

    /**
     * Example: with 20 notices held, the request asks for offset 20 and Constants.ITEM_LIMIT items
     * for this store's id.
     */
    public void getNewsList() {
        AppUtil.showInternetStatus();
        showProgress();
        Observer<NoticeDto> observer = new Observer<NoticeDto>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscription = d;
            }

            @Override
            public void onNext(NoticeDto response) {
                // REQUEST_ERR shows the server message and AUTH_ERR logs out. Any other status is
                // treated as success.
                switch (ApiDto.Status.toStatus(response.getStatus())) {
                    case REQUEST_ERR:
                        showToast(getString(R.string.error_message) + response.getMessage());
                        AppUtil.showInternetStatus();
                        break;
                    case AUTH_ERR:
                        showToast(getString(R.string.msgi02000002_e));
                        ((MainActivity) getActivity()).logOut();
                        break;
                    default:
                        // A missing or empty page leaves noticeList unchanged and does not rebind,
                        // so the next scroll to the end asks for the same offset again.
                        if (response.getResult() != null && response.getResult().getNoticeList() != null && response.getResult().getNoticeList().size() > 0) {
                            noticeList.addAll(response.getResult().getNoticeList());
                            setNewsList();
                        }
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Clearing the flag lets a later scroll retry after a failure.
                isLoading = false;
                dismissProgress();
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
                isLoading = false;
                dismissProgress();
            }
        };
        // Set before subscribing, so scroll events during the request are ignored.
        isLoading = true;
        User user = UserDao.getInstance().load(getContext());
        NoticeBody model = new NoticeBody();
        model.setLimit(Constants.ITEM_LIMIT);
        model.setOffset(noticeList.size());
        // The user is loaded again on each call. The request carries its uuid.
        model.setUuid(user.getUuid());
        model.setStoreId(store.getId());
        new AppRepository().noticeDtoObservable(model).subscribe(observer);
    }

    /**
     * Uses its own Disposable, so it can run alongside a page request without overwriting that
     * request's handle.
     */
    public void getNewsListAll() {
        AppUtil.showInternetStatus();
        showProgress();
        Observer<NoticeDto> observer = new Observer<NoticeDto>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscriptionToAllNewsList = d;
            }

            @Override
            public void onNext(NoticeDto response) {
                // Results are appended. Nothing here clears noticeListAll.
                if (response.getResult() != null && response.getResult().getNoticeList() != null && response.getResult().getNoticeList().size() > 0) {
                    noticeListAll.addAll(response.getResult().getNoticeList());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors only dismiss progress. The category info stays stored, so a later reload
                // on the push path asks again.
                dismissProgress();
            }

            @Override
            public void onComplete() {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                NiftyPreference niftyPreference = new NiftyPreference(getActivity().getApplicationContext());
                if (niftyPreference.hasCategoryInfo()) {
                    CategoryInfo categoryInfo = niftyPreference.getCategoryInfo();
                    open(categoryInfo.getId());
                    // Removed after each completed attempt, whether or not a notice matched, so
                    // the stored info is used at most once.
                    niftyPreference.removeCategoryInfo();
                }
            }
        };
        User user = UserDao.getInstance().load(getContext());
        NoticeBody model = new NoticeBody();
        // Unlike getNewsList, limit, offset and store id are all null.
        model.setLimit(null);
        model.setOffset(null);
        model.setUuid(user.getUuid());
        model.setStoreId(null);
        new AppRepository().noticeDtoObservable(model).subscribe(observer);
    }

    /**
     * Searches noticeListAll in order and compares each notice id with categoryId using equals.
     * The first match opens a detail page on the activity container with a back stack entry. No
     * match does nothing.
     */
    private void open(Integer categoryId) {
        for (int i = 0; i < noticeListAll.size(); i++) {
            if (noticeListAll.get(i).getId().equals(categoryId)) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(R.id.container, NewsDetailFragment.newInstance(noticeListAll.get(i)));
                ft.addToBackStack(getResources().getString(R.string.title_campaign));
                ft.commit();
                break;
            }
        }
    }

    // adapter listener
    private NewsListAdapter.NewsListAdapterListener newsListAdapterListener = new NewsListAdapter.NewsListAdapterListener() {

        @Override
        public void onNewsClicked(Notice notice, int position) {
            sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1303_VIEWDETAILSLINK_BUTTON);
            // Marks the clicked notice as no longer new in noticeList, so the next rebind shows it
            // as read.
            noticeList.get(position).setIsNew(0);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // The same slide animations are used for entering, leaving and popping back.
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
            ft.add(R.id.container, NewsDetailFragment.newInstance(notice));
            ft.addToBackStack(getResources().getString(R.string.title_campaign));
            ft.commit();
        }

        @Override
        public void onUpButtonClicked() {
            sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1303_GOTO_TOP_BUTTON);
            // Smooth-scrolls to the first item, snapping it to the top.
            smoothScroller.setTargetPosition(0);
            gridLayoutManager.startSmoothScroll(smoothScroller);
        }

        @Override
        public void onStoreButtonClicked() {
            // Acts only for a store with a non-null id, not the null-id tab. The static flag
            // ignores repeat clicks until onResume clears it.
            if (store != null && store.getId() != null && !isStoreClicked) {
                isStoreClicked = true;
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
                ft.add(R.id.container, StoreDetailFragment.newInstance(store));
                ft.addToBackStack(getResources().getString(R.string.title_fragment_store_list));
                ft.commit();
            }

        }
    };
}
