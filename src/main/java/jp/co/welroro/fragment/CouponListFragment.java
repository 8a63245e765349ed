/*
 * Shows a paged list of coupons for one category in a RecyclerView, requests the next page as the
 * user scrolls down to the end, and lets the user open a coupon's detail screen or reserve a
 * coupon. getCouponList asks AppRepository for Constants.ITEM_LIMIT items starting at the current
 * list size and appends them to couponList, which the adapter displays. Reserving takes two
 * chained Retrofit calls: getCouponInfo fetches a coupon token, and useCoupon then submits it.
 * When the activity was started from a push and NiftyPreference holds category info,
 * getCouponListAll loads coupons with no paging and opens the matching detail. The scroll
 * listener, the observers and onPause share the isLoading/isLoadingAll flags and the two
 * Disposables; detail screens report back through the two listener interfaces to update flags in
 * couponList.
 */
package jp.co.welroro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import jp.co.welroro.adapter.CouponAdapter;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.CouponDto;
import jp.co.welroro.data.dto.CouponInfoDto;
import jp.co.welroro.data.model.entity.Category;
import jp.co.welroro.data.model.entity.Coupon;
import jp.co.welroro.data.model.entity.CouponBody;
import jp.co.welroro.data.model.entity.CouponInfo;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.data.repository.AppRepository;
import jp.co.welroro.fragment.dialog.CouponWalkthroughDialogFragment;
import jp.co.welroro.notification.CategoryInfo;
import jp.co.welroro.notification.NiftyPreference;
import jp.co.welroro.util.AppUtil;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponListFragment extends BaseFragment implements CouponDetailFragment.CouponReservedListener,
        CouponDetailFragment.CouponItemStatusListener {

    /**
     * Bundle key under which newInstance stores the wrapped Category; onCreateView reads it back
     * with the same key.
     */
    private static final String EXTRA_COUPON_TYPE_INFO = "coupon_type_info";
    private static final String DIALOG_TAG = "dialog";

    /**
     * Its id filters every paged request, but it is only unwrapped in onCreateView, so
     * getCouponList must not run before the view is created.
     */
    private Category category;

    private Api api = ApiClient.getInstance();

    private CouponAdapter couponAdapter;
    private RecyclerView couponRV;

    /**
     * Coupons bound to the adapter, in page order. Its size is the offset of the next page
     * request, so this code only appends to it; removing items would make the next offset skip or
     * repeat coupons.
     */
    private List<Coupon> couponList = new ArrayList<>();
    /**
     * Filled only by getCouponListAll and searched only by open; it is not bound to the adapter.
     */
    private List<Coupon> couponListAll = new ArrayList<>();
    /**
     * Set before each request and cleared in onError/onComplete or onPause. While true, the scroll
     * listener starts no further page request.
     */
    private boolean isLoading = false;
    /**
     * Plays the same role as isLoading for the unpaged request and also blocks paging while it is
     * true.
     */
    private boolean isLoadingAll = false;
    /**
     * Captured in onSubscribe so that onPause can dispose the running page request.
     */
    private Disposable subscription;
    private Disposable subscriptionToAllCouponList;

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView.SmoothScroller smoothScroller;

    /**
     * Positions passed to these callbacks index couponList.
     */
    private CouponAdapter.CouponAdapterListener couponAdapterListener = new CouponAdapter.CouponAdapterListener() {
        @Override
        public void onTutorialBtnClicked() {
            sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_COUPON_SHOW_TUTORIAL_BUTTON);
            CouponWalkthroughDialogFragment couponWalkthroughDialogFragment = CouponWalkthroughDialogFragment.newInstance();
            couponWalkthroughDialogFragment.show(getChildFragmentManager(), DIALOG_TAG);
        }

        @Override
        public void onCouponDetailsClicked(Coupon coupon, int couponDetailsPosition) {
            // Clears the new flag on the list entry at that position, so the item shows as seen
            // the next time the list is rebound.
            couponList.get(couponDetailsPosition).setIsNew(0);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_right);
            CouponDetailFragment couponDetailFragment = CouponDetailFragment.newInstance(coupon);
            // Lets the detail screen call onCouponReserved and onUpdateCouponItemStatus on this
            // fragment.
            couponDetailFragment.setCouponReservedListener(CouponListFragment.this);
            couponDetailFragment.setCouponItemStatusListener(CouponListFragment.this);
            // The detail is added over R.id.container, not replaced, and put on the back stack, so
            // Back removes it and returns to this list.
            ft.add(R.id.container, couponDetailFragment);
            ft.addToBackStack(getResources().getString(R.string.title_fragment_coupon));
            ft.commit();
        }

        @Override
        public void onCouponReserveClicked(Coupon coupon, int couponReservePosition) {
            sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1301_RESERVEBUTTON_CLICKED_BUTTON);
            // Reserving begins with the info request; useCoupon runs only from that request's
            // default branch.
            getCouponInfo(coupon, couponReservePosition);
        }

        @Override
        public void onUpButtonClicked() {
            // Because smoothScroller snaps to the start, item 0 ends aligned with the top edge.
            smoothScroller.setTargetPosition(0);
            linearLayoutManager.startSmoothScroll(smoothScroller);
        }
    };

    /**
     * Category is wrapped with Parceler because it is stored in the arguments Bundle as a
     * Parcelable.
     */
    public static CouponListFragment newInstance(Category category) {
        CouponListFragment f = new CouponListFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_COUPON_TYPE_INFO, Parcels.wrap(category));
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setStartDate(new Date());
        mainActivity.setSupportActionBar(getResources().getString(R.string.title_fragment_coupon));
        category = Parcels.unwrap(getArguments().getParcelable(EXTRA_COUPON_TYPE_INFO));

        View view = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        linearLayoutManager = new LinearLayoutManager(getContext());
        // SNAP_TO_START aligns the target item with the top edge instead of stopping once it
        // becomes visible.
        smoothScroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        couponRV = view.findViewById(R.id.list_view);
        couponRV.setLayoutManager(linearLayoutManager);
        couponAdapter = new CouponAdapter(getContext(), couponAdapterListener);
        couponRV.setAdapter(couponAdapter);
        couponRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger paging, and not while either request
                // runs, so at most one paged request is started at a time.
                if (dy > 0 && !isLoading && !isLoadingAll) {
                    // Worked example: with 10 items, first visible position 6 and 4 children on
                    // screen, 4 + 6 >= 10, so the last item is showing and the next page is
                    // requested. An empty page adds nothing, so the next downward scroll asks for
                    // the same offset again.
                    if (linearLayoutManager.getChildCount() + linearLayoutManager.findFirstVisibleItemPosition() >= linearLayoutManager.getItemCount()) {
                        getCouponList();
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
        // A resumed page that is not visible loads nothing here; setUserVisibleHint loads it once
        // it becomes visible.
        if (!getUserVisibleHint()) {
            return;
        }
        this.reloadData();
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_COUPON_LIST_SCREEN);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Handles the other order from onResume: the page becomes visible after it has already
        // resumed.
        if (isVisibleToUser && isResumed()) {
            this.reloadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A disposed subscription delivers no more onError or onComplete, so the flags those
        // callbacks would clear are reset below.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }

        if (subscriptionToAllCouponList != null) {
            subscriptionToAllCouponList.dispose();
            subscriptionToAllCouponList = null;
        }

        isLoading = false;
        isLoadingAll = false;
        // Closes any progress left open by a request that was just disposed.
        dismissProgress();
    }

    private void reloadData() {
        // Data already held is only rebound. The first page is fetched only when the list is
        // empty and no page request is running.
        if (couponList != null && couponList.size() != 0) {
            showCouponList();
        } else if (!isLoading) {
            getCouponList();
        }

        if (getActivity() == null) {
            return;
        }
        // The push path reads the launch intent of the host activity and runs only when
        // NiftyPreference still holds category info. onComplete removes that info, so later
        // reloads with the same intent skip this.
        Intent intent = getActivity().getIntent();
        boolean isFromPush = intent.getBooleanExtra("FROM_PUSH", false);
        if (isFromPush) {
            NiftyPreference preference = new NiftyPreference(getActivity().getApplicationContext());
            if (preference.hasCategoryInfo()) {
                getCouponListAll();
            }
        }
    }

    /**
     * Sends the request with no limit, offset or category and appends the results to
     * couponListAll. When it completes, it opens the detail that matches the saved category info
     * and then removes that info.
     */
    public void getCouponListAll() {
        AppUtil.showInternetStatus();
        showProgress();

        Observer<CouponDto> subscriber = new Observer<CouponDto>() {

            @Override
            public void onSubscribe(Disposable d) {
                subscriptionToAllCouponList = d;
            }

            @Override
            public void onNext(CouponDto couponDto) {
                // Missing or empty results are ignored; showCouponList rebinds couponList, the
                // paged list.
                if (couponDto.getResult() != null && couponDto.getResult().getCouponList() != null && couponDto.getResult().getCouponList().size() > 0) {
                    couponListAll.addAll(couponDto.getResult().getCouponList());
                    showCouponList();
                }
            }

            @Override
            public void onError(Throwable e) {
                isLoadingAll = false;
                dismissProgress();
            }

            @Override
            public void onComplete() {
                isLoadingAll = false;
                System.out.println("onComplete()");
                dismissProgress();

                // The fragment may have been detached by the time the request finishes, and
                // getActivity() then returns null.
                if (getActivity() == null) {
                    return;
                }

                NiftyPreference preference = new NiftyPreference(getActivity().getApplicationContext());
                if (preference.hasCategoryInfo()) {

                    CategoryInfo categoriesInfo = preference.getCategoryInfo();
                    // open runs before removeCategoryInfo; if no coupon matches, nothing opens but
                    // the info is still removed.
                    open(categoriesInfo.getId());

                    preference.removeCategoryInfo();
                }
            }
        };

        // Set before subscribing so the scroll listener sees it for the whole request; onError,
        // onComplete or onPause clears it.
        isLoadingAll = true;
        User user = UserDao.getInstance().load(getContext());

        CouponBody couponBody = new CouponBody();
        couponBody.setLimit(null);
        couponBody.setOffset(null);
        couponBody.setUuid(user.getUuid());
        couponBody.setCategory(null);
        couponBody.setShowTag(true);

        AppRepository appRepo = new AppRepository();
        appRepo.couponDtoObservable(couponBody).subscribe(subscriber);
    }

    /**
     * Requests the next page for category. Worked example: with Constants.ITEM_LIMIT at 20 and two
     * full pages already held, couponList.size() is 40, so offset 40 asks for items 40 to 59.
     */
    public void getCouponList() {
        AppUtil.showInternetStatus();
        showProgress();

        Observer<CouponDto> subscriber = new Observer<CouponDto>() {

            @Override
            public void onSubscribe(Disposable d) {
                subscription = d;
            }

            @Override
            public void onNext(CouponDto couponDto) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // The status in the body decides the path: REQUEST_ERR shows the server's message,
                // AUTH_ERR logs out, and every other status appends the page.
                switch (ApiDto.Status.toStatus(couponDto.getStatus())) {
                    // クーポン一覧取得が失敗した
                    case REQUEST_ERR: {
                        showToast(getString(R.string.error_message) + couponDto.getMessage());
                        AppUtil.showInternetStatus();
                        break;
                    }

                    // 認証エラー
                    case AUTH_ERR: {
                        showToast(getString(R.string.msgi02000002_e));
                        mainActivity.logOut();
                        break;
                    }
                    default: {
                        // An empty or missing page adds nothing and does not rebind the adapter.
                        if (couponDto.getResult() != null && couponDto.getResult().getCouponList() != null && couponDto.getResult().getCouponList().size() > 0) {
                            couponList.addAll(couponDto.getResult().getCouponList());
                            showCouponList();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                isLoading = false;
                dismissProgress();

                if (getActivity() == null) {
                    return;
                }

                // Transport errors map to three toasts: connection failure, timeout of either
                // exception type, and a generic message for everything else.
                if (e instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException){
                    showToast(getString(R.string.timeout_error_message));
                }else{
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onComplete() {
                isLoading = false;
                System.out.println("onComplete()");
                dismissProgress();
            }
        };

        // Set before subscribing so the scroll listener cannot start a second page while this one
        // is in flight.
        isLoading = true;
        AppRepository appRepo;
        appRepo = new AppRepository();
        User user = UserDao.getInstance().load(getContext());

        CouponBody couponBody = new CouponBody();
        couponBody.setLimit(Constants.ITEM_LIMIT);
        // The offset is the number of coupons already held, which ties paging to couponList
        // growing only by appending.
        couponBody.setOffset(couponList.size());
        couponBody.setCategory(category.getId());
        couponBody.setUuid(user.getUuid());
        couponBody.setShowTag(true);

        appRepo.couponDtoObservable(couponBody).subscribe(subscriber);
    }

    /**
     * Opens the first coupon in couponListAll whose id equals the given id and does nothing if
     * none matches. Unlike onCouponDetailsClicked, it sets no custom animations and no listeners
     * on the detail.
     */
    private void open(int categoryId) {
        for (Coupon coupon : couponListAll) {
            if (coupon.getId() == categoryId) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                CouponDetailFragment detailFragment = CouponDetailFragment.newInstance(coupon);
                ft.add(R.id.container, detailFragment);
                ft.addToBackStack(getResources().getString(R.string.title_fragment_coupon));
                ft.commit();
                break;
            }
        }
    }

    /**
     * Hands couponList itself to the adapter each time, then decides after layout whether the list
     * can scroll.
     */
    private void showCouponList() {
        couponAdapter.setCouponList(couponList);
        //if recycler view is scrollable then it should be scrollable else it shouldn't
        couponRV.post(() -> {
            if (isRecyclerScrollable()) {
                couponAdapter.setScrollable(true);
            } else {
                couponAdapter.setScrollable(false);
            }
        });
    }

    public boolean isRecyclerScrollable() {
        // Direction 1 checks downward and -1 upward, so the result is true when the content
        // overflows the view in either direction.
        return (couponRV.canScrollVertically(1) || couponRV.canScrollVertically(-1));
    }

    /**
     * Called after useCoupon receives SUCCESS; the OK button only dismisses the dialog.
     */
    public void onCouponReserveSuccess() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        alertDialogBuilder.setMessage(getString(R.string.coupon_reserved));
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * First step of reserving: sends the user's uuid and the coupon id and receives a CouponInfo
     * whose token useCoupon submits.
     */
    private void getCouponInfo(Coupon coupon, int couponReservePosition) {
        AppUtil.showInternetStatus();
        showProgress();

        User user = UserDao.getInstance().load(getActivity());

        CouponBody couponBody = new CouponBody();
        couponBody.setUuid(user.getUuid());
        couponBody.setCouponId(coupon.getId());
        couponBody.setShowTag(true);

        api.couponInfo(couponBody).enqueue(new Callback<CouponInfoDto>() {
            @Override
            public void onResponse(Call<CouponInfoDto> call, Response<CouponInfoDto> response) {
                // Progress is dismissed before the detach check, so it is closed even when the
                // fragment has gone.
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    CouponInfoDto dto = response.body();

                    switch (ApiDto.Status.toStatus(dto.getStatus())) {
                        // クーポン情報取得が失敗した
                        case REQUEST_ERR: {
                            showToast(getString(R.string.error_message));
                            AppUtil.showInternetStatus();
                            break;
                        }

                        // 認証エラー
                        case AUTH_ERR: {
                            showToast(getString(R.string.msgi02000002_e));
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.logOut();
                            break;
                        }
                        default: {
                            // This default branch covers every status other than REQUEST_ERR and
                            // AUTH_ERR, and passes the returned info on to useCoupon.
                            CouponInfo info = dto.getResult();
                            useCoupon(coupon, info, couponReservePosition);
                        }
                    }
                } else {
                    showToast(getString(R.string.error_message)); //response isn't successful
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<CouponInfoDto> call, Throwable t) {
                dismissProgress();

                if (getActivity() == null) {
                    return;
                }

                if (t instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException){
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });
    }

    /**
     * Second step of reserving: submits the token from info. SUCCESS shows the confirmation and
     * updates the adapter row, and any other status in the default branch shows an error dialog.
     */
    private void useCoupon(Coupon coupon, CouponInfo info, int couponReservePosition) {
        AppUtil.showInternetStatus();
        showProgress();

        User user = UserDao.getInstance().load(getActivity());

        CouponBody couponBody = new CouponBody();
        couponBody.setUuid(user.getUuid());
        couponBody.setCouponToken(info.getCouponToken());

        api.useCoupon(couponBody).enqueue(new Callback<ApiDto>() {
            @Override
            public void onResponse(Call<ApiDto> call, Response<ApiDto> response) {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ApiDto dto = response.body();

                    switch (ApiDto.Status.toStatus(dto.getStatus())) {
                        // クーポン利用が失敗した
                        case REQUEST_ERR: {
                            showToast(getString(R.string.error_message));
                            AppUtil.showInternetStatus();
                            break;
                        }

                        // 認証エラー
                        case AUTH_ERR: {
                            showToast(getString(R.string.msgi02000002_e));
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.logOut();
                            break;
                        }
                        default: {
                            // Statuses other than REQUEST_ERR, AUTH_ERR and SUCCESS reach this
                            // point and show the coupon error dialog.
                            if (ApiDto.Status.toStatus(dto.getStatus()) != ApiDto.Status.SUCCESS) {
                                CustomDialogFragment
                                        .newInstance(getString(R.string.dialog_title_error), getString(R.string.coupon_error_message), getString(R.string.dialog_button_ok))
                                        .show(getFragmentManager(), DIALOG_TAG);
                            } else {
                                onCouponReserveSuccess();
                                // couponReservePosition is the adapter position passed in from
                                // onCouponReserveClicked.
                                couponAdapter.onReserveCoupon(couponReservePosition, coupon);
                            }
                        }
                    }
                } else {
                    showToast(getString(R.string.error_message)); //response isn't successful
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<ApiDto> call, Throwable t) {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }

                if (t instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException){
                    showToast(getString(R.string.timeout_error_message));
                }else{
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });

    }

    @Override
    public void onCouponReserved(Coupon coupon) {
        if (couponList != null) {
            for (int loop = 0; loop < couponList.size(); loop++) {
                if (Objects.equals(couponList.get(loop).getId(), coupon.getId())) {
                    couponList.get(loop).setIsReserved(1);
                    break;
                }
            }
            couponAdapter.setCouponList(couponList);
        }
    }

    @Override
    public void onUpdateCouponItemStatus(Coupon coupon) {
        if (couponList != null) {
            for (int loop = 0; loop < couponList.size(); loop++) {
                if (Objects.equals(couponList.get(loop).getId(), coupon.getId())) {
                    couponList.get(loop).setIsNew(0);
                    break;
                }
            }
            couponAdapter.setCouponList(couponList);
        }
    }

}
