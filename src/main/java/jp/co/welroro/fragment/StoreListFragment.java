/*
 * Shows a list of stores filtered by one of two tab buttons and by an optional region picked from
 * a collapsible region list, and opens a detail screen when a store is tapped. onResume drives
 * loading: with no cached areas it fetches them through a Retrofit call whose non-empty result
 * starts the store request, and with areas cached it reuses them and refetches stores only when
 * none are cached. getStoreList builds a request body from selectedBtnId and mSelectedArea and
 * subscribes an RxJava observer whose Disposable is kept in subscription so onPause can cancel it.
 * setStoreData marks favorites from the application's shared list before handing stores to the
 * adapter, then shows the go-to-top control only when the content overflows the scroll view.
 */
package jp.co.welroro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.adapter.RegionAdapter;
import jp.co.welroro.adapter.StoreListAdapter;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.common.MyApplication;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.AreaDto;
import jp.co.welroro.data.dto.StoreDto;
import jp.co.welroro.data.model.entity.Area;
import jp.co.welroro.data.model.entity.Favorite;
import jp.co.welroro.data.model.entity.Store;
import jp.co.welroro.data.model.entity.StoreBody;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.data.repository.AppRepository;
import jp.co.welroro.util.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreListFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = StoreListFragment.class.getName();
    private RecyclerView rvStoreList;
    private StoreListAdapter mStoreListAdapter;
    private RegionAdapter mRegionAdapter;

    private List<Store> storeList;
    private List<Area> areaList;

    /**
     * Disposable of the current store request; onSubscribe replaces it on each new request and
     * onPause disposes and clears it, so a late response is dropped once the fragment pauses.
     */
    private Disposable subscription;
    private Api api = ApiClient.getInstance();
    private User user;
    /**
     * Region chosen in the region list; while null no storeGroupId is sent, so stores are not
     * narrowed by region. Tab switches keep it, so a region stays applied after the tab changes.
     */
    private Area mSelectedArea = null;

    private Button btnEvergreenDelicious;
    private Button btnEvergreenEightmerton;
    private RelativeLayout btnShowArea;

    private ImageView ivExpand;

    private RecyclerView rvRegion;

    private NestedScrollView mainScrollView;
    private RelativeLayout containerView;
    private View upContainer;

    /**
     * Id of the active tab button: onClick compares against it to ignore taps on the already
     * active tab, and getStoreList maps it to the store types sent.
     */
    private int selectedBtnId = R.id.btnEvergreenDelicious;
    /**
     * Uses add rather than replace, so this list stays in the container beneath the detail screen;
     * addToBackStack lets Back pop the detail and reveal the list again.
     */
    private StoreListAdapter.StoreListAdapterListener storeListAdapterListener = store -> {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        transaction.add(R.id.container, StoreDetailFragment.newInstance(store));
        transaction.addToBackStack(null);
        transaction.commit();
    };

    /**
     * The lambda parameter shadows the field, hence this.mSelectedArea. The region list is visible
     * when an area is tapped, so performClick runs the collapse branch of onClick before the
     * stores for that region are reloaded.
     */
    RegionAdapter.AreaSelectListener areaSelectListener = mSelectedArea -> {
        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2101_REGION_BUTTON);
        this.mSelectedArea = mSelectedArea;
        btnShowArea.performClick();
        getStoreList();
    };

    public static StoreListFragment newInstance() {
        return new StoreListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be a MainActivity, since the cast throws otherwise; setStartDate is
        // refreshed each time the view is created.
        MainActivity activity = (MainActivity)getActivity();
        activity.setStartDate(new Date());
        activity.setSupportActionBar(getResources().getString(R.string.title_fragment_store_list));

        View view = inflater.inflate(R.layout.fragment_store_list, container, false);

        rvStoreList = view.findViewById(R.id.rvStore);
        rvStoreList.setLayoutManager(new LinearLayoutManager(getContext()));
        mStoreListAdapter = new StoreListAdapter(storeListAdapterListener);
        rvStoreList.setAdapter(mStoreListAdapter);

        // The loaded user is read later by getAreaList and getStoreList, which onResume starts, so
        // it must be set here first.
        user = UserDao.getInstance().load(getActivity());

        rvRegion = view.findViewById(R.id.rvRegion);
        rvRegion.setLayoutManager(new LinearLayoutManager(getContext()));
        mRegionAdapter = new RegionAdapter(areaSelectListener);
        rvRegion.setAdapter(mRegionAdapter);
        // The region list starts collapsed; btnShowArea expands and collapses it.
        rvRegion.setVisibility(View.GONE);

        btnEvergreenDelicious = view.findViewById(R.id.btnEvergreenDelicious);
        btnEvergreenDelicious.setOnClickListener(this);
        btnEvergreenEightmerton = view.findViewById(R.id.btnEvergreenEightmerton);
        btnEvergreenEightmerton.setOnClickListener(this);
        ivExpand = view.findViewById(R.id.iv_expand);
        btnShowArea = view.findViewById(R.id.btnShowArea);
        btnShowArea.setClickable(true);
        btnShowArea.setOnClickListener(this);

        mainScrollView = view.findViewById(R.id.main_layout);
        containerView = view.findViewById(R.id.containerView);
        upContainer = view.findViewById(R.id.up_container);
        // Hidden until setStoreData finds the content taller than the scroll view.
        upContainer.setVisibility(View.INVISIBLE);

        Button btnGoUp = view.findViewById(R.id.btnGoUp);
        btnGoUp.setOnClickListener(v -> {
            // Posted so the scroll runs after pending layout; the current item count is passed to
            // AppUtil.scrollToTop.
            mainScrollView.post(() -> AppUtil.scrollToTop(mainScrollView, storeList.size()));
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: on first resume both lists are null, so only areas are requested and
        // getStoreList follows from their response; on returning from the detail screen both are
        // cached, so setStoreData just reapplies favorite flags from the application's current
        // list without a network call.
        if( areaList == null || areaList.size() == 0) {
            getAreaList();
        } else {
            mRegionAdapter.setAreaList(areaList);
            if(storeList == null || storeList.size() == 0) {
                getStoreList();
            } else {
                setStoreData(storeList);
            }
        }
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_SHOP_LIST_SCREEN);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dispose cancels the request still in flight; nulling the field keeps the next
        // onSubscribe from disposing it twice.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        // A disposed observer never reaches onComplete or onError, so the progress indicator is
        // dismissed here instead.
        dismissProgress();
    }

    public void getStoreList() {
        AppUtil.showInternetStatus();
        showProgress();
        Observer<StoreDto> observer = new Observer<StoreDto>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Disposing the previous subscription means that after a quick tab switch or
                // region tap, only the newest request can still deliver a result to setStoreData.
                if (subscription != null) {
                    subscription.dispose();
                }
                subscription = disposable;
            }

            @Override
            public void onNext(StoreDto results) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // REQUEST_ERR shows the server message after the generic text, AUTH_ERR logs the
                // user out, and every other status is treated as success.
                switch (ApiDto.Status.toStatus(results.getStatus())) {
                    case REQUEST_ERR:
                        showToast(getString(R.string.error_message) + results.getMessage());
                        AppUtil.showInternetStatus();
                        return;
                    case AUTH_ERR:
                        showToast(getString(R.string.msgi02000002_e));
                        mainActivity.logOut();
                        return;
                    default:
                        // A null result clears storeList, so setStoreData empties the adapter and
                        // hides the go-to-top control.
                        if (results.getResult() != null) {
                            storeList = results.getResult().getStoreList();
                            setStoreData(storeList);
                        } else {
                            storeList = null;
                            setStoreData(storeList);
                        }
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                // The fragment may be detached by the time the error arrives; getString and the
                // toast need an activity, so it stops here once progress is dismissed.
                if (getActivity() == null) {
                    return;
                }

                // A refused connection and a timeout each get their own message; any other error
                // gets the generic message plus the internet status.
                if (e instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if(e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onComplete() {
                // Success ends here; the error path dismisses progress in onError instead.
                dismissProgress();
            }
        };

        AppRepository repository = new AppRepository();
        StoreBody body = new StoreBody();
        body.setUuid(user.getUuid());
        List<Integer> storeTypes = new ArrayList<>();
        // The btnEvergreenDelicious tab requests store types 2 and 3, the other tab types 1 and 4.
        if(selectedBtnId == R.id.btnEvergreenDelicious){
            storeTypes.add(2);
            storeTypes.add(3);
        } else {
            storeTypes.add(1);
            storeTypes.add(4);
        }
        body.setStoreTypes(storeTypes);
        // Without a region only the uuid and store types are sent.
        if(mSelectedArea!= null) {
            body.setStoreGroupId(mSelectedArea.getId());
        }
        // Subscribing calls onSubscribe first, so subscription holds the new disposable before any
        // result can arrive.
        repository.storeDtoObservable(body).subscribe(observer);
    }

    private void setStoreData(List<Store> stores) {
        // A null or empty list clears the adapter with null and hides the go-to-top control.
        if(AppUtil.isEmpty(stores)){
            mStoreListAdapter.setStoreList(null);
            upContainer.setVisibility(View.INVISIBLE);
            return;
        }
        // Favorites come from the list held by MyApplication, shared with other screens.
        List<Favorite> favorites = ((MyApplication) getActivity().getApplication()).getFavoriteList();
        // Each flag is reset to false and then set when any favorite id matches. With no favorites
        // at all, every flag is reset to false.
        if(!AppUtil.isEmpty(favorites)) {
            // Example: stores with ids 5 and 7 and favorites [7] end as 5 false and 7 true; ids
            // are compared with equals, so boxed ids match by value.
            for (Store store :
                    stores) {
                store.setFavorite(false);
                for (Favorite favorite : favorites) {
                    if (favorite.getId().equals(store.getId())) {
                        store.setFavorite(true);
                    }
                }
            }
        } else {
            for (Store store : stores) {
                store.setFavorite(false);
            }
        }
        mStoreListAdapter.setStoreList(stores);

        // Posted so the check runs after the RecyclerView lays out the new items and
        // containerView's height reflects them.
        rvStoreList.post(() -> {
            if (isScrollViewCanScroll()) {
                upContainer.setVisibility(View.VISIBLE);
            } else {
                upContainer.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Areas come through a Retrofit callback rather than the RxJava path; only a non-empty area
     * list goes on to request stores, so with no areas the store list stays empty and btnShowArea
     * does nothing.
     */
    public void getAreaList() {
        AppUtil.showInternetStatus();
        showProgress();
        api.storeAreaList(user).enqueue(new Callback<AreaDto>() {
            @Override
            public void onResponse(@NonNull Call<AreaDto> call, @NonNull Response<AreaDto> response) {
                // Progress is dismissed before the detach check so it never stays shown after a
                // late response.
                dismissProgress();
                if (getActivity() == null) return;
                // A non-2xx HTTP response skips the body and shows the generic error. Unlike the
                // store request, an AUTH_ERR here only shows the message and does not log the user
                // out.
                if (response.isSuccessful()) {
                    AreaDto results = response.body();
                    switch (ApiDto.Status.toStatus(results.getStatus())) {
                        case REQUEST_ERR:
                            showToast(getString(R.string.error_message) + results.getMessage());
                            AppUtil.showInternetStatus();
                            return;
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            return;
                        default:
                            if (results.getResult() != null) {
                                areaList = results.getResult().getAreaList();
                                mRegionAdapter.setAreaList(areaList);
                                // Because stores load only after areas arrive, onResume retries
                                // the area request whenever areaList is still empty.
                                if(areaList != null && areaList.size() > 0){
                                    getStoreList();
                                }
                            }
                    }
                } else {
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(@NonNull Call<AreaDto> call, @NonNull Throwable t) {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }

                if (t instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if(t instanceof TimeoutException || t instanceof SocketTimeoutException) {
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEvergreenDelicious:
                // Tapping the already active tab does nothing, so no duplicate request is made.
                if(v.getId() == selectedBtnId) {
                    break;
                }
                selectedBtnId = v.getId();
                selectEvergreenDelicious();
                getStoreList();
                break;
            case R.id.btnEvergreenEightmerton:
                if(v.getId() == selectedBtnId) {
                    break;
                }
                selectedBtnId = v.getId();
                selectEvergreenEightmerton();
                getStoreList();
                break;
            case R.id.btnShowArea:
                // With no areas loaded the region toggle does nothing.
                if( areaList == null || areaList.size() <= 0) {
                    return;
                }
                if (rvRegion.getVisibility() == View.VISIBLE) {
                    // On collapse, the plus icon and flat background are restored in hideView's
                    // end listener; on expand the minus icon and rounded background are set right
                    // away below.
                    disableShowAreaButton();
                    hideView(rvRegion);
                    enableShowAreaBtn();
                } else {
                    disableShowAreaButton();
                    expandView(rvRegion);
                    enableShowAreaBtn();
                    ivExpand.setImageResource(R.drawable.btn_minus);
                    btnShowArea.setBackgroundResource(R.drawable.view_fill_green_top_round);
                }
                break;
                default:
        }
    }
    /**
     * The selected tab gets the white rounded background with dark green text; the other gets the
     * top-corner style with white text. selectEvergreenEightmerton mirrors this.
     */
    private void selectEvergreenDelicious(){
        btnEvergreenDelicious.setBackgroundResource(R.drawable.top_corner_style_white);
        btnEvergreenDelicious.setTextColor(getResources().getColor(R.color.colorDarkGreen));
        btnEvergreenEightmerton.setBackgroundResource(R.drawable.layout_top_corner_style);
        btnEvergreenEightmerton.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    private void selectEvergreenEightmerton(){
        btnEvergreenDelicious.setBackgroundResource(R.drawable.layout_top_corner_style);
        btnEvergreenDelicious.setTextColor(getResources().getColor(R.color.colorWhite));
        btnEvergreenEightmerton.setBackgroundResource(R.drawable.top_corner_style_white);
        btnEvergreenEightmerton.setTextColor(getResources().getColor(R.color.colorDarkGreen));
    }

    /**
     * Restores the listener that disableShowAreaButton removes; the two wrap each start of an
     * expand or collapse animation.
     */
    private void enableShowAreaBtn() {
        btnShowArea.setClickable(true);
        btnShowArea.setOnClickListener(this);
    }

    private void disableShowAreaButton() {
        btnShowArea.setClickable(false);
        btnShowArea.setOnClickListener(null);
    }

    /**
     * Measures the view's natural height with an unspecified height spec, then grows it from 1 px
     * to that height over 200 ms. Example: target 400 px at interpolated time 0.5 gives 200 px.
     */
    private void expandView(final View view) {
        view.measure(RelativeLayout.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At time 1 the exact target is used, so truncating the product can't leave the
                // view short.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? targetHeight
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            // Returning true tells the animation framework that the view's bounds change, so
            // layout follows each frame.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        view.startAnimation(a);
    }

    /**
     * Shrinks from the current measured height to nothing over 200 ms. Example: 400 px at
     * interpolated time 0.25 gives 400 - 100 = 300 px; at time 1 the view is set GONE instead of
     * height 0.
     */
    private void hideView(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The collapsed icon and background are set only once the shrink animation has
                // ended.
                ivExpand.setImageResource(R.drawable.icon_plus);
                btnShowArea.setBackgroundResource(R.drawable.view_fill_green);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        a.setDuration(200);
        view.startAnimation(a);
    }

    /**
     * True when the container plus the scroll view's padding is taller than the scroll view.
     * Example: scroll view 1000, container 950, padding 30 top and 30 bottom gives 1000 < 1010, so
     * it can scroll.
     */
    private boolean isScrollViewCanScroll() {
        int containerHeight = containerView.getHeight();
        int scrollViewHeight = mainScrollView.getHeight();
        return scrollViewHeight < containerHeight + mainScrollView.getPaddingTop() + mainScrollView.getPaddingBottom();
    }
}
