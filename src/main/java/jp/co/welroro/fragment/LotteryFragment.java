/*
 * Shows the user's lottery entries for this month and last month as markers on a calendar, and can
 * pop up a stored lottery win. When the view is created it requests the current month's entries. A
 * successful reply appends them and requests the previous month, and only that second reply draws
 * the calendar from the combined list. After the first reply it loads the locally stored check; if
 * that check has a title, it opens the result dialog and reports the win as read to the server,
 * which clears the stored copy on success. A button opens the coin history screen over this one,
 * and the two month-tab callbacks only log analytics events.
 */
package jp.co.welroro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.LotteryDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.LotteryCheckDto;
import jp.co.welroro.data.dto.LotteryEntryDto;
import jp.co.welroro.data.model.entity.LotteryCheck;
import jp.co.welroro.data.model.entity.LotteryEntry;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.dialog.LotteryResultDialogFragment;
import jp.co.welroro.listener.LotteryMonthSelectedListener;
import jp.co.welroro.util.AppUtil;
import jp.co.welroro.view.calendar.CalendarView;
import jp.co.welroro.view.calendar.EventDay;
import jp.co.welroro.view.calendar.utils.DateUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 抽選画面Fragment
 */
public class LotteryFragment extends BaseFragment implements View.OnClickListener, LotteryMonthSelectedListener {
    /**
     * 抽選当選画面転データ
     **/
    public static final String KEY_TITLE = "lottery_win_title";
    /**
     * These keys, with KEY_TITLE, name the win's title, contents and image path in the arguments
     * bundle built for the result dialog.
     */
    public static final String KEY_CONTENTS = "lottery_win_contents";
    public static final String KEY_IMAGE_FILE_PATH = "lottery_win_image_path";

    /**
     * ステータス
     **/
    private static final int LOTTERY_READ_STATUS = 0;
    /**
     * 変数
     **/
    public static final int DIALOG_FRAGMENT = 1;
    private final static String TAG = LotteryFragment.class.getName();
    /**
     * Fragment-manager tag under which the result dialog is shown.
     */
    private static final String DIALOG_TAG = "dialog";

    /**
     * 抽選カレンダー
     **/
    private CalendarView mCalenderView = null;
    /**
     * API
     **/
    private Api api = ApiClient.getInstance();
    /**
     * 抽選リスト
     **/
    private List<LotteryEntry> mLotteryEntryList = new ArrayList<>();

    /***
     * インスタンス生成
     * @return LotteryFragment インスタンス
     */
    public static LotteryFragment newInstance() {
        return new LotteryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a hosting MainActivity no view is built, because several steps below call into
        // the activity.
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return null;
        }
        activity.setStartDate(new Date());

        activity.setSupportActionBar(getResources().getString(R.string.title_fragment_lottery));

        View root = inflater.inflate(R.layout.fragment_lottery, container, false);
        // コイン履歴画面ボタン
        final Button moveBtn = root.findViewById(R.id.btn_coin_history);
        moveBtn.setOnClickListener(this);
        // 抽選カレンダー
        mCalenderView = root.findViewById(R.id.calendarView);
        mCalenderView.setMonthSelectedListener(this);

        activity.changeLotteryIcon(false);

        // Starts the two-request chain with the current month; the previous month is requested
        // from inside the first reply, so the calendar is filled only after both replies arrive.
        getLotteryEnties(DateUtils.currentMonth());
        // Logs the current-month tab as selected because it is the tab shown first; the same
        // method is this fragment's month-tab callback from the calendar.
        onCurrentMonthSelected();
        return root;
    }


    /***
     * 抽選一覧をカレンダーに表示
     */
    private void showLotteryEntries() {
        // Builds one marker per entry in the combined two-month list; a null list passes an empty
        // event list to the calendar.
        List<EventDay> events = new ArrayList<>();
        if (mLotteryEntryList != null) {
            for (int i = 0; i < mLotteryEntryList.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                // Dates are parsed as year-month-day with hyphens; if parsing fails, the Calendar
                // keeps the current time, so that entry is marked on today.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(format.parse(mLotteryEntryList.get(i).getDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                events.add(new EventDay(calendar, R.drawable.img_calender_chara));
            }
        }
        mCalenderView.setEvents(events);
    }

    /***
     * 抽選一覧取得（当月取得後に前月も取得する）
     * @param month Month
     */
    public void getLotteryEnties(final int month) {
        AppUtil.showInternetStatus();
        showProgress();
        User user = UserDao.getInstance().load(getContext());
        LotteryEntry lotteryEntry = new LotteryEntry();
        lotteryEntry.setUuid(user.getUuid());
        lotteryEntry.setHistoryMonth(month);
        // The year depends on the month: the current month uses the current year, and any other
        // month asks DateUtils.historyYear for its year.
        if (month == DateUtils.currentMonth()) {
            lotteryEntry.setHistoryYear(DateUtils.currentYear());
        } else {
            lotteryEntry.setHistoryYear(DateUtils.historyYear(month));
        }
        this.api.getLotteryEntries(lotteryEntry).enqueue(new Callback<LotteryEntryDto>() {
            @Override
            public void onResponse(Call<LotteryEntryDto> call, Response<LotteryEntryDto> response) {
                // Progress is dismissed on every reply; the recursive call below shows it again
                // for the second request.
                dismissProgress();
                if (response.isSuccessful()) {
                    final LotteryEntryDto lotteryEntries = response.body();
                    MainActivity activity = (MainActivity) getActivity();
                    // The body's status value is mapped to an ApiDto.Status to choose the branch.
                    switch (ApiDto.Status.toStatus(lotteryEntries.getStatus())) {
                        case SUCCESS:
                            if (lotteryEntries.getResult().getLotteryEntryList() != null) {
                                // The previous month ends the chain: its entries join the current
                                // month's and the calendar is drawn. Any other month (the first
                                // call) appends its entries and requests the previous month. A
                                // null list does neither, so the chain stops and the calendar is
                                // not drawn.
                                if (month == DateUtils.previousMonth()) {
                                    mLotteryEntryList.addAll(lotteryEntries.getResult().getLotteryEntryList());
                                    showLotteryEntries();
                                } else {
                                    mLotteryEntryList.addAll(lotteryEntries.getResult().getLotteryEntryList());
                                    getLotteryEnties(DateUtils.previousMonth());
                                }
                            }
                            break;
                        // A request error returns before the stored-win check at the end of
                        // onResponse.
                        case REQUEST_ERR:
                            if (activity != null) {
                                showToast(getString(R.string.error_message) + lotteryEntries.getMessage());
                            }
                            AppUtil.showInternetStatus();
                            return;
                        // With an activity present, an auth error logs out and returns; without
                        // one it breaks and still reaches the stored-win check.
                        case AUTH_ERR:
                            if (activity != null) {
                                showToast(activity.getString(R.string.msgi02000002_e));
                                activity.logOut();
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // A non-2xx HTTP reply only logs its code and shows a generic toast, then
                    // continues to the stored-win check.
                    Log.d(TAG, "error_code:" + response.code());
                    if (getActivity() != null) {
                        showToast(getString(R.string.error_message));
                    }
                    AppUtil.showInternetStatus();
                }
                // Reached after the chain's first response, unless it returned early, unsuccessful
                // HTTP responses included. The stored check is shown only when it has a title.
                if (month == DateUtils.currentMonth() && LotteryDao.getInstance().load(getContext()) != null) {
                    LotteryCheck lotteryCheck = LotteryDao.getInstance().load(getContext());
                    if (lotteryCheck.getTitle() != null) {
                        showLotteryDialog(lotteryCheck);
                    }
                }
            }

            @Override
            public void onFailure(Call<LotteryEntryDto> call, Throwable t) {
                // A transport failure shows a toast and never reaches the stored-win check, so no
                // dialog appears when the first request fails.
                dismissProgress();
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }
                if (getActivity() == null) {
                    return;
                }
                // The toast depends on the error type: a connection refusal or a timeout gets its
                // own message, and any other error gets the generic message and refreshes the
                // internet status.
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

    /***
     * サーバ情報更新処理
     */
    private void updateServer() {
        AppUtil.showInternetStatus();
        final Context context = getContext();
        User user = UserDao.getInstance().load(context);
        LotteryCheck lotteryCheck = new LotteryCheck();
        lotteryCheck.setUuid(user.getUuid());
        // checkNew is set to LOTTERY_READ_STATUS (0) to tell the server the win has been seen.
        lotteryCheck.setCheckNew(LOTTERY_READ_STATUS);
        this.api.checkLottery(lotteryCheck).enqueue(new Callback<LotteryCheckDto>() {
            // A successful reply means the win is read: it is cleared, so it is shown only once.
            // Only transport failures below produce a toast.
            @Override
            public void onResponse(Call<LotteryCheckDto> call, Response<LotteryCheckDto> response) {
                // An unsuccessful HTTP reply keeps the stored check, so the dialog can appear
                // again on a later visit.
                if (response.isSuccessful()) {
                    LotteryDao.getInstance().clear(context);
                }
            }

            @Override
            public void onFailure(Call<LotteryCheckDto> call, Throwable t) {
                dismissProgress();
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }
                if (getActivity() == null) {
                    return;
                }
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

    /***
     * ダイアログ表示処理
     * @param lotteryCheck LotteryCheck
     */
    private void showLotteryDialog(LotteryCheck lotteryCheck) {
        // The dialog gets the win's title, contents and image path under the KEY_ constants, with
        // this fragment as target and request code DIALOG_FRAGMENT.
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, lotteryCheck.getTitle());
        args.putString(KEY_CONTENTS, lotteryCheck.getContents());
        args.putString(KEY_IMAGE_FILE_PATH, lotteryCheck.getImageFilePath());
        DialogFragment dialogFragment = LotteryResultDialogFragment.newInstance();
        dialogFragment.setTargetFragment(LotteryFragment.this, DIALOG_FRAGMENT);
        dialogFragment.setArguments(args);
        // The dialog is shown only when a fragment manager is available, but updateServer below
        // runs either way, so the win is reported as read even if no dialog appeared.
        if (getFragmentManager() != null) {
            dialogFragment.show(getFragmentManager(), DIALOG_TAG);
        }
        updateServer();
    }

    /**
     * resume状態の処理を行うメソッドです。
     *
     **/
    @Override
    public void onResume() {
        super.onResume();
        // Logs the lottery entry screen event each time the fragment resumes, including returns
        // from the coin history screen.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_LOTTERY_ENTRY_SCREEN);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_coin_history) {
            // コイン履歴ボタン統計
            sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1309_COIN_HISTORY_BUTTON);
            // The history screen is added over the container instead of replacing it, and it goes
            // on the back stack so Back removes it and returns here. The same slide-up pair is
            // given for enter, exit and both back-stack animations.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
            transaction.add(R.id.container, CoinHistoryFragment.newInstance());
            transaction.addToBackStack("");
            transaction.commit();

        }
    }

    @Override
    public void onCurrentMonthSelected() {
        // 今月の履歴をクリックする場合
        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1309_CURRENT_MONTH_HISTORY_TAB_BUTTON);
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_THIS_MONTH_LOTTERY_HISTORY_SCREEN);
    }

    @Override
    public void onPreviousMonthSelected() {
        // 先月の履歴をクリックする場合
        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1309_LAST_MONTH_HISTORY_TAB_BUTTON);
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_LAST_MONTH_LOTTERY_HISTORY_SCREEN);
    }

}
