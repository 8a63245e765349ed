/*
 * Shows the user's coin history in two modes: the current month, fetched in one request, and past
 * months, fetched in pages as the user scrolls down. Each request reads the user's uuid from
 * UserDao and sends a CoinHistoryInfo through Api. On success the results are appended to a list
 * handed to HistoryAdapter, and updateView then refreshes the mode and the scroll state. The
 * adapter's listener switches mHistoryType and starts a fetch when the chosen list is still empty.
 * The isLoading and isMonthLoading flags keep a second request of the same kind from starting
 * while one is pending.
 */
package jp.co.welroro.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.adapter.HistoryAdapter;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.CoinHistoryDto;
import jp.co.welroro.data.model.entity.CoinHistory;
import jp.co.welroro.data.model.entity.CoinHistoryInfo;
import jp.co.welroro.data.model.entity.HistoryType;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.util.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoinHistoryFragment extends BaseFragment {

    private static final String TAG = CoinHistoryFragment.class.getName();
    private Api api = ApiClient.getInstance();
    private RecyclerView historyRecycleView;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView.SmoothScroller smoothScroller;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Results build up here across callbacks; the past list's size is also the offset for the next
     * page request.
     */
    private List<CoinHistory> mCurrentMonthHistoryList = new ArrayList<>();
    private List<CoinHistory> mPastHistoryList = new ArrayList<>();
    /**
     * Starts in Month mode, matching the month fetch started in onCreateView; scroll paging works
     * only in Year mode.
     */
    private HistoryType mHistoryType = HistoryType.Month;
    /**
     * True while a past-months request is pending; it blocks both scroll paging and onSelectYear
     * from sending a duplicate request.
     */
    private boolean isLoading = false;
    private boolean isMonthLoading = false;

    public static CoinHistoryFragment newInstance() {
        return new CoinHistoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_THIS_MONTHS_COIN_HISTORY_SCREEN);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity, whose action bar gets the coin history title.
        MainActivity activity = (MainActivity) getActivity();
        activity.setSupportActionBar(getResources().getString(R.string.title_fragment_coin_history));
        View thisView = inflater.inflate(R.layout.fragment_coin_history, container, false);
        historyRecycleView = thisView.findViewById(R.id.history_recycle_view);
        linearLayoutManager = new LinearLayoutManager(getContext());
        // Snaps the target item to the top of the list instead of just into view; the up button
        // uses it.
        smoothScroller = new LinearSmoothScroller(getContext()) {
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
        };

        // Fresh empty lists each time the view is created, so a rebuilt view does not show items
        // appended to the old lists.
        mCurrentMonthHistoryList = new ArrayList<>();
        mPastHistoryList = new ArrayList<>();
        // The request is only enqueued here; Retrofit runs its callback on the main thread after
        // onCreateView returns, by which time mHistoryAdapter is set.
        getMonthHistory();
        historyRecycleView.setLayoutManager(linearLayoutManager);

        mHistoryAdapter = new HistoryAdapter(getContext(), coinHistoryAdapterListener);
        historyRecycleView.setAdapter(mHistoryAdapter);

        historyRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !isLoading && mHistoryType == HistoryType.Year) {
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                    // True once the last item is on screen: with 15 items, first visible position
                    // 9 and 6 visible, 6 + 9 >= 15 requests the next page.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                        // Request api get yearHistory
                        getYearHistory();
                    }
                }
            }
        });
        return thisView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Get current month history list from api
     */
    public void getMonthHistory() {
        AppUtil.showInternetStatus();

        showProgress();
        User user = UserDao.getInstance().load(getContext());
        CoinHistoryInfo coinHistoryInfo = new CoinHistoryInfo();
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; in July the value is 6, sent as
        // 7.
        coinHistoryInfo.setHistoryMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
        coinHistoryInfo.setHistoryYear(Calendar.getInstance().get(Calendar.YEAR));
        coinHistoryInfo.setUuid(user.getUuid());

        // Cleared first in both callbacks, so a failed or ignored response still allows a later
        // retry.
        isMonthLoading = true;
        api.coinCurrentMonthHistoryList(coinHistoryInfo).enqueue(new Callback<CoinHistoryDto>() {
            @Override
            public void onResponse(Call<CoinHistoryDto> call, Response<CoinHistoryDto> response) {
                isMonthLoading = false;
                dismissProgress();
                // The fragment may have been detached while the request ran; returning here avoids
                // getString and the activity calls below without a host.
                if(getActivity() == null){
                    return;
                }

                if (response.isSuccessful()) {
                    CoinHistoryDto coinHistoryDto = response.body();
                    MainActivity activity = (MainActivity) getActivity();
                    // Only SUCCESS, REQUEST_ERR and AUTH_ERR are handled; any other status leaves
                    // the screen unchanged.
                    switch (ApiDto.Status.toStatus(coinHistoryDto.getStatus())) {
                        case SUCCESS:
                            // A null list still reaches setMonthHistoryList and updateView, so the
                            // adapter shows month mode even with no entries.
                            if (coinHistoryDto.getResult().getHistoryList() != null) {
                                mCurrentMonthHistoryList.addAll(coinHistoryDto.getResult().getHistoryList());
                            }
                            mHistoryAdapter.setMonthHistoryList(mCurrentMonthHistoryList);
                            updateView();
                            break;
                        case REQUEST_ERR:
                            showToast(getString(R.string.error_message) + coinHistoryDto.getMessage());
                            AppUtil.showInternetStatus();
                            break;
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            activity.logOut();
                            break;
                    }
                } else {
                    // For a non-2xx HTTP response, the code is logged and the generic error is
                    // shown.
                    Log.d(TAG, "error_code:" + response.code());
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<CoinHistoryDto> call, Throwable t) {
                isMonthLoading = false;
                dismissProgress();
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }
                if(getActivity() == null){
                    return;
                }
                // Connection failures, timeouts and all other errors each get their own message;
                // only the generic case also calls showInternetStatus.
                if(t instanceof ConnectException){
                    showToast(getString(R.string.msgi00000008_w));
                } else if(t instanceof TimeoutException || t instanceof SocketTimeoutException){
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });
    }

    /**
     * Get past month history list from api
     */
    public void getYearHistory() {
        AppUtil.showInternetStatus();

        showProgress();
        User user = UserDao.getInstance().load(getContext());
        // Because Calendar.MONTH is 0-based, the raw value already names the previous month in
        // 1-based form: in March it is 2, meaning February. In January it is 0, which becomes
        // month 12 of the year before.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int year  = Calendar.getInstance().get(Calendar.YEAR);
        if(month == 0) {
            month = 12;
            year --;

        }
        CoinHistoryInfo coinHistoryInfo = new CoinHistoryInfo();
        coinHistoryInfo.setHistoryMonth(month);
        coinHistoryInfo.setHistoryYear(year);
        coinHistoryInfo.setUuid(user.getUuid());
        coinHistoryInfo.setLimit(COIN_HISTORY_LIMIT);
        // The offset is the count of past items already loaded: the first call sends 0, and after
        // a full page of 15 the next call sends 15.
        coinHistoryInfo.setOffset(mPastHistoryList.size());

        isLoading = true;

        api.coinPastMonthHistoryList(coinHistoryInfo).enqueue(new Callback<CoinHistoryDto>() {
            @Override
            public void onResponse(Call<CoinHistoryDto> call, Response<CoinHistoryDto> response) {
                isLoading = false;
                dismissProgress();
                if(getActivity() == null){
                    return;
                }

                if (response.isSuccessful()) {
                    CoinHistoryDto coinHistoryDto = response.body();
                    MainActivity activity = (MainActivity) getActivity();
                    switch (ApiDto.Status.toStatus(coinHistoryDto.getStatus())) {
                        case SUCCESS:
                            // An empty page adds nothing and skips updateView, so the adapter
                            // keeps its current list while the scroll listener can still ask
                            // again.
                            if (coinHistoryDto.getResult().getHistoryList() != null && coinHistoryDto.getResult().getHistoryList().size() > 0) {
                                mPastHistoryList.addAll(coinHistoryDto.getResult().getHistoryList());
                                mHistoryAdapter.setYearHistoryList(mPastHistoryList);

                                updateView();
                            }
                            break;
                        case REQUEST_ERR:
                            showToast(getString(R.string.error_message) + coinHistoryDto.getMessage());
                            AppUtil.showInternetStatus();
                            break;
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            activity.logOut();
                            break;
                    }
                } else {
                    Log.d(TAG, "error_code:" + response.code());
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }

            }

            @Override
            public void onFailure(Call<CoinHistoryDto> call, Throwable t) {
                isLoading = false;
                dismissProgress();
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }
                if(getActivity() == null){
                    return;
                }
                if(t instanceof ConnectException){
                    showToast(getString(R.string.msgi00000008_w));
                } else if(t instanceof TimeoutException || t instanceof SocketTimeoutException){
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });
    }

    /**
     * The scroll check is posted so that it runs after the RecyclerView has laid out the new
     * items; run earlier, canScrollVertically would reflect the old content.
     */
    private void updateView() {
        mHistoryAdapter.setCoinHistoryType(mHistoryType);
        historyRecycleView.post(() -> {
            if(isRecyclerScrollable()) {
                mHistoryAdapter.setScrollable(true);
            } else {
                mHistoryAdapter.setScrollable(false);
            }
        });
    }

    public boolean isRecyclerScrollable(){
        // Direction 1 tests scrolling down and -1 tests scrolling up; either one means the content
        // is taller than the view.
        return historyRecycleView.canScrollVertically(1) || historyRecycleView.canScrollVertically(-1);
    }

    /**
     * Listener event for HistoryType changing or select UpButton
     */
    private HistoryAdapter.CoinHistoryAdapterListener coinHistoryAdapterListener  = new HistoryAdapter.CoinHistoryAdapterListener(){
        @Override
        public void onSelectMonth() {
            mHistoryType = HistoryType.Month;
            // Fetches only when no month request is pending and nothing is loaded yet; updateView
            // runs anyway so the adapter switches mode at once.
            if(!isMonthLoading && (mCurrentMonthHistoryList == null || mCurrentMonthHistoryList.size() == 0)) {
                sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_THIS_MONTHS_COIN_HISTORY_SCREEN);
                getMonthHistory();

            }
            updateView();
        }

        @Override
        public void onSelectYear() {
            mHistoryType = HistoryType.Year;

            // The first past page is fetched only if none is pending and the list is empty; later
            // pages come from the scroll listener.
            if(!isLoading && (mPastHistoryList == null || mPastHistoryList.size() == 0)) {
                sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_PAST_ONE_YEARS_COIN_HISTORY_SCREEN);
                getYearHistory();
            }
            updateView();

        }
        @Override
        public void onUpButtonClicked() {
            smoothScroller.setTargetPosition(0);
            linearLayoutManager.startSmoothScroll(smoothScroller);
        }
    };

    /**
     * Page size for past-month requests, sent as the limit; the offset grows by the number of
     * items each page returns.
     */
    private static final int COIN_HISTORY_LIMIT = 15;
}
