/*
 * Shows a paged list of flyers, for one store when the arguments carry a store, and opens a tapped
 * flyer in a viewer chosen by its display type. onCreateView restores any saved list and wires the
 * adapter and scroll listener. onResume or the visibility hint then calls reloadData, which either
 * requests the first page or rebinds what is held. Scrolling to the bottom requests the next page
 * by offset. Page loads and the unpaged load for push launches each keep a Disposable and a
 * loading flag; onPause disposes both and clears the flags. When launched from a push, the unpaged
 * load finds the flyer matching the stored category id and opens it.
 */
package jp.co.welroro.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.common.Constants;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.adapter.FlyerAdapter;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.FlyerDto;
import jp.co.welroro.data.dto.ReadFlyerDto;
import jp.co.welroro.data.model.entity.Flyer;
import jp.co.welroro.data.model.entity.FlyerBody;
import jp.co.welroro.data.model.entity.ReadFlyer;
import jp.co.welroro.data.model.entity.Store;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.data.repository.AppRepository;
import jp.co.welroro.notification.CategoryInfo;
import jp.co.welroro.notification.NiftyPreference;
import jp.co.welroro.util.AppUtil;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlyerListFragment extends BaseFragment {

    /**
     * Bundle key for the paged list in saved state; it is written only when the list is non-empty.
     */
    private static final String EXTRA_FLYER_LIST = "flyer_list";
    private static final String EXTRA_STORE_INFO = "store_info";
    private static final String TAG = FlyerListFragment.class.getName();
    /**
     * Store taken from the arguments; when it is null or has no id, page requests carry no store
     * filter and the store button does nothing.
     */
    private Store store;
    private Api api = ApiClient.getInstance();
    private Disposable subscription;
    private Disposable subscriptionToAllFlyerList;
    private UserDao userDao = UserDao.getInstance();
    private User user;
    /**
     * Pages appended in server order; its size is the next page's offset.
     */
    private List<Flyer> flyerList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView.SmoothScroller smoothScroller;
    private RecyclerView mFlyerRecycler;
    /**
     * Result of the unpaged push-launch load, used only to look up a flyer by id; results are
     * appended and the list is never cleared.
     */
    private List<Flyer> flyerListAll = new ArrayList<>();
    private FlyerAdapter flyerAdapter;
    /**
     * Set while a page request is in flight, so reloadData and the scroll listener don't start a
     * second one.
     */
    private boolean m_bIsLoading = false;
    private boolean m_bIsLoadingAll = false;

    /**
     * Wraps the store with Parceler because Bundle can only hold it as a Parcelable; onCreateView
     * unwraps it.
     */
    public static FlyerListFragment newInstance(final Store store) {
        FlyerListFragment fragment = new FlyerListFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_STORE_INFO, Parcels.wrap(store));

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // A list restored here is non-empty, so reloadData rebinds it instead of fetching page one
        // again.
        if (savedInstanceState != null && savedInstanceState.getParcelable(EXTRA_FLYER_LIST) != null) {
            flyerList = Parcels.unwrap(savedInstanceState.getParcelable(EXTRA_FLYER_LIST));
        }

        MainActivity activity = (MainActivity) getActivity();
        activity.setStartDate(new Date());

        user = userDao.load(getContext());
        store = Parcels.unwrap(getArguments().getParcelable(EXTRA_STORE_INFO));

        activity.setSupportActionBar(getResources().getString(R.string.title_fragment_flyer));
        View view = inflater.inflate(R.layout.fragment_flyer_list, container, false);

        linearLayoutManager = new LinearLayoutManager(getContext());
        // SNAP_TO_START makes the up button's scroll stop with item 0 aligned to the top edge
        // rather than just made visible.
        smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        mFlyerRecycler = view.findViewById(R.id.list_view);
        mFlyerRecycler.setLayoutManager(linearLayoutManager);
        flyerAdapter = new FlyerAdapter(getContext(), store, flyerAdapterListener);
        mFlyerRecycler.setAdapter(flyerAdapter);
        mFlyerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //check for scroll down
                if (dy > 0) {
                    // The flags stop a page request while either request is in flight. Each
                    // loader clears its own flag in onError and onComplete.
                    if (!m_bIsLoading && !m_bIsLoadingAll) {
                        int visibleItemCount = linearLayoutManager.getChildCount();
                        int totalItemCount = linearLayoutManager.getItemCount();
                        int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        // Last visible position plus one reaching the item count means the bottom
                        // is on screen: first visible 15, 5 visible, 20 items gives 20 >= 20, so
                        // the page at offset 20 is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            //reached the end of the list, load the next page
                            getFlyerList();
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty or null lists are not saved, so a restore with nothing loaded falls back to a
        // fresh first-page request.
        if (flyerList != null && flyerList.size() > 0) {
            outState.putParcelable(EXTRA_FLYER_LIST, Parcels.wrap(flyerList));
        }
    }

    private FlyerAdapter.FlyerAdapterListener flyerAdapterListener = new FlyerAdapter.FlyerAdapterListener() {
        @Override
        public void onFlyerClicked(Flyer flyer, int position) {
            // Clears the new flag on the held item so a rebind draws it as read; the server is
            // told separately by readFlyer.
            flyerList.get(position).setIsNew(0);
            openFlyer(flyer);
        }

        @Override
        public void onUpButtonClicked() {
            smoothScroller.setTargetPosition(0);
            linearLayoutManager.startSmoothScroll(smoothScroller);
        }

        @Override
        public void onStoreButtonClicked() {
            // No store means there is no detail screen to open.
            if (store == null) {
                return;
            }

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
            // add rather than replace keeps this list alive under the detail screen; the back
            // stack entry lets Back pop back to it.
            transaction.add(R.id.container, StoreDetailFragment.newInstance(store));
            transaction.addToBackStack(getResources().getString(R.string.title_fragment_store_list));
            transaction.commit();
        }
    };

    /**
     * Reports the read, then picks a viewer by display type: 1 is a PDF, 2 a FlyerDetailFragment,
     * anything else a WebView of the display resource. The chosen fragment is added over the
     * container and pushed on the back stack.
     */
    private void openFlyer(Flyer flyer) {
        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1305_VIEW_DETAILS_LINK_BUTTON);
        readFlyer(flyer.getId());
        ((MainActivity) getActivity()).setSupportActionBar(getResources().getString(R.string.title_fragment_flyer));
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        BaseFragment fragment = null;
        if (flyer.getDisplayType() == 1) {
            // Below API 21 the PDF goes to an external app: it first tries a viewer for
            // application/pdf, then text/html, and shows a toast if neither exists. It returns
            // before the transaction, so nothing is added to the back stack.
            if (Build.VERSION.SDK_INT < 21) {
                try {
                    Uri uri = Uri.parse(flyer.getDisplayResource());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/pdf");
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        Uri uri = Uri.parse(flyer.getDisplayResource());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "text/html");
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException activityNotFoundException) {
                        showToast(getString(R.string.no_pdf_view));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        showToast(getString(R.string.error_message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            fragment = PDFRendererFragment.newInstance(flyer.getDisplayResource(), flyer.getTitle(), FirebaseLogConstants.EVG_FLYER_DETAIL_SCREEN);
        } else if (flyer.getDisplayType() == 2) {
            fragment = FlyerDetailFragment.newInstance(flyer);
        } else {
            fragment = WebViewFragment.newInstance(flyer.getDisplayResource(), null, flyer.getTitle(), FirebaseLogConstants.EVG_FLYER_DETAIL_SCREEN);
        }

        if (fragment == null) {
            return;
        }

        transaction.add(R.id.container, fragment);
        transaction.addToBackStack(getResources().getString(R.string.title_fragment_flyer));
        transaction.commit();

        // Type 2 keeps the list title; the other viewers get the details title once the
        // transaction is committed.
        if (flyer.getDisplayType() != 2)
            ((MainActivity) getActivity()).setSupportActionBar(getString(R.string.title_fragment_flyer_details));
    }

    /**
     * Tells the server the user opened this flyer. The progress indicator is shown until either
     * callback runs. A successful response with any status other than REQUEST_ERR or AUTH_ERR is
     * ignored; AUTH_ERR logs the user out.
     */
    private void readFlyer(int flyerId) {
        AppUtil.showInternetStatus();

        ReadFlyer params = ReadFlyer.getInstance();
        params.setUuid(user.getUuid());
        params.setFlyerId(flyerId);
        showProgress();
        api.readFlyer(params).enqueue(new Callback<ReadFlyerDto>() {
            @Override
            public void onResponse(Call<ReadFlyerDto> call, Response<ReadFlyerDto> response) {
                dismissProgress();
                // The callback can arrive after the fragment is detached; getString and the
                // activity cast would fail without this check.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ReadFlyerDto dto = response.body();
                    MainActivity activity = (MainActivity) getActivity();

                    switch (ApiDto.Status.toStatus(dto.getStatus())) {
                        case REQUEST_ERR:
                            showToast(getString(R.string.error_message) + dto.getMessage());
                            AppUtil.showInternetStatus();
                            break;

                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            activity.logOut();
                            break;


                    }

                } else {
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<ReadFlyerDto> call, Throwable t) {
                dismissProgress();
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }
                if (getActivity() == null) {
                    return;
                }
                // Maps the failure to a message: refused connection, timeout, or a generic error
                // with the connectivity status shown.
                if (t instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The my-store button is shown on every resume, even when the page is hidden; loading and
        // the screen event wait for visibility.
        Objects.requireNonNull(((MainActivity) getActivity())).showMyStoreBtn(true);
        if (!getUserVisibleHint()) {
            return;
        }
        reloadData();
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_FLYER_LIST_SCREEN);
    }

    /**
     * Covers becoming visible inside a pager after already resumed, a case onResume doesn't see;
     * reloadData guards against a duplicate request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            reloadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing stops the callbacks, so onComplete never clears the flag; it is reset here or
        // no request could start after resume.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
            m_bIsLoading = false;
        }

        if (subscriptionToAllFlyerList != null) {
            subscriptionToAllFlyerList.dispose();
            subscriptionToAllFlyerList = null;
            m_bIsLoadingAll = false;
        }
        dismissProgress();
    }

    /**
     * Fetches the first page only when nothing is held and no page request is running; otherwise
     * it rebinds what is already loaded.
     */
    private void reloadData() {
        if (flyerList == null || flyerList.size() == 0) {
            if (!m_bIsLoading) {
                getFlyerList();
            }
        } else {
            showFlyerList();
        }

        if (getActivity() == null) {
            return;
        }

        // The FROM_PUSH extra stays on the activity intent, so each reload repeats the push lookup
        // while category info remains stored; onComplete removes it after opening the flyer.
        boolean fromPush = getActivity().getIntent().getBooleanExtra("FROM_PUSH", false);
        if (fromPush) {
            NiftyPreference preferences = new NiftyPreference(getActivity().getApplicationContext());
            if (preferences.hasCategoryInfo()) {
                getFlyerListAll();
            }
        }
    }

    /**
     * Loads every flyer for the user with no offset, limit or store filter, and after completion
     * opens the one whose id equals the stored push category id.
     */
    public void getFlyerListAll() {
        AppUtil.showInternetStatus();
        showProgress();

        Observer<FlyerDto> observer = new Observer<FlyerDto>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscriptionToAllFlyerList = d;
            }

            @Override
            public void onNext(FlyerDto response) {
                if (response.getResult().getFlyerList() != null && response.getResult().getFlyerList().size() > 0) {
                    flyerListAll.addAll(response.getResult().getFlyerList());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Has its own loading flag, so finishing here unblocks scroll loading only when
                // no page request is in flight.
                m_bIsLoadingAll = false;
                dismissProgress();
            }

            @Override
            public void onComplete() {
                m_bIsLoadingAll = false;
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }

                NiftyPreference preferences = new NiftyPreference(getActivity().getApplicationContext());
                if (preferences.hasCategoryInfo()) {
                    CategoryInfo categoryInfo = preferences.getCategoryInfo();
                    // Removing the category info after opening keeps later reloads from opening
                    // the same flyer again.
                    open((long) categoryInfo.getId());
                    preferences.removeCategoryInfo();
                }
            }
        };

        // Set before subscribing so the scroll listener is blocked from the start of the request.
        m_bIsLoadingAll = true;

        UserDao userDao = UserDao.getInstance();
        User storedUser = userDao.load(getContext());

        FlyerBody params = new FlyerBody();
        params.setOffset(null);
        params.setLimit(null);
        params.setUuid(storedUser.getUuid());
        params.setStoreId(null);

        new AppRepository()
                .flyerDtoObservable(params)
                .subscribe(observer);
    }

    /**
     * Requests the next page starting at the number of flyers held: with 20 held and a limit of
     * Constants.ITEM_LIMIT, the offset is 20. Results are appended and rebound; the flag is
     * cleared in onError or onComplete.
     */
    public void getFlyerList() {
        AppUtil.showInternetStatus();
        showProgress();

        Observer<FlyerDto> observer = new Observer<FlyerDto>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscription = d;
            }

            @Override
            public void onNext(FlyerDto response) {
                MainActivity activity = ((MainActivity) getActivity());
                switch (ApiDto.Status.toStatus(response.getStatus())) {
                    case REQUEST_ERR:
                        showToast(getString(R.string.error_message) + response.getMessage());
                        AppUtil.showInternetStatus();
                        break;
                    case AUTH_ERR:
                        showToast(getString(R.string.msgi02000002_e));
                        activity.logOut();
                        break;
                    default:
                        // An empty or missing page leaves the list and adapter untouched, so
                        // reaching the end simply returns no more items.
                        if (response.getResult().getFlyerList() != null && response.getResult().getFlyerList().size() > 0) {
                            flyerList.addAll(response.getResult().getFlyerList());
                            showFlyerList();
                        }
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                m_bIsLoading = false;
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
                m_bIsLoading = false;
                dismissProgress();
            }
        };
        AppRepository appRepository = new AppRepository();

        User storedUser = UserDao.getInstance().load(getContext());

        FlyerBody params = new FlyerBody();
        params.setOffset(flyerList.size());
        params.setLimit(Constants.ITEM_LIMIT);
        params.setUuid(storedUser.getUuid());
        if (store != null && store.getId() != null) {
            params.setStoreId(store.getId());
        }

        m_bIsLoading = true;
        appRepository.flyerDtoObservable(params)
                .subscribe(observer);
    }

    /**
     * Linear search of the unpaged list; the first match is opened and the search stops.
     */
    private void open(Long id) {
        for (Flyer flyer : flyerListAll) {
            if (flyer.getId() == id) {
                openFlyer(flyer);
                break;
            }
        }
    }

    /**
     * Directions 1 and -1 test scrolling down and up; either one counts as scrollable.
     */
    public boolean isRecyclerScrollable() {
        return mFlyerRecycler.canScrollVertically(1) || mFlyerRecycler.canScrollVertically(-1);
    }

    private void showFlyerList() {
        flyerAdapter.setFlyerList(flyerList);
        // Posted so the check runs after the RecyclerView lays out the new items; checking at once
        // would see the old content.
        mFlyerRecycler.post(() -> {
            if (isRecyclerScrollable()) {
                //recycler view is scrollable
                flyerAdapter.setScrollable(true);
            } else {
                flyerAdapter.setScrollable(false);
            }
        });
    }
}
