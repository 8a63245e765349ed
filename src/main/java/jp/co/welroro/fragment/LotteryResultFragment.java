/*
 * Shows the winning screen and, when a lottery win with a title is stored locally, opens it in the
 * result dialog as the view is created. After the dialog is requested, it tells the server the win
 * was read by sending checkNew 0. A successful reply clears the stored win so the dialog does not
 * come back, an unsuccessful HTTP reply keeps it, and a transport failure shows a toast chosen by
 * the error's kind. Resuming logs the winning-screen analytics event.
 */
package jp.co.welroro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.LotteryDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.LotteryCheckDto;
import jp.co.welroro.data.model.entity.LotteryCheck;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.dialog.LotteryResultDialogFragment;
import jp.co.welroro.util.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 抽選結果画面Fragment
 */
public class LotteryResultFragment extends BaseFragment {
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
    private final static String TAG = LotteryResultFragment.class.getName();
    /**
     * Fragment-manager tag under which the result dialog is shown.
     */
    private static final String DIALOG_TAG = "dialog";

    private Fragment fragment;
    /**
     * Fragment Manager
     **/
    private FragmentManager fragmentManager;
    /**
     * API
     **/
    private Api api = ApiClient.getInstance();

    /***
     * インスタンス生成
     * @return LotteryResultFragment インスタンス
     */
    public static LotteryResultFragment newInstance() {
        return new LotteryResultFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setSupportActionBar(getResources().getString(R.string.title_lottery_entry));

        View root = inflater.inflate(R.layout.fragment_lottery_result, container, false);
        fragmentManager = getActivity().getSupportFragmentManager();

        ((MainActivity) getActivity()).changeLotteryIcon(false);
        // The stored check is loaded twice. The dialog appears only when a check exists and its
        // title is non-null, the same test LotteryFragment applies after its first reply.
        if (LotteryDao.getInstance().load(getContext()) != null) {
            LotteryCheck lotteryCheck = LotteryDao.getInstance().load(getContext());
            if (lotteryCheck.getTitle() != null) {
                showLotteryDialog(lotteryCheck);
            }
        }

        return root;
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
                // An unsuccessful HTTP reply leaves the stored check in place, so the dialog opens
                // again the next time this view is created.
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
     * ダイアログ表示処理
     * @param lotteryCheck LotteryCheck
     */
    private void showLotteryDialog(LotteryCheck lotteryCheck) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, lotteryCheck.getTitle());
        args.putString(KEY_CONTENTS, lotteryCheck.getContents());
        args.putString(KEY_IMAGE_FILE_PATH, lotteryCheck.getImageFilePath());
        DialogFragment dialogFragment = LotteryResultDialogFragment.newInstance();
        dialogFragment.setTargetFragment(LotteryResultFragment.this, DIALOG_FRAGMENT);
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
        // Logs the lottery winning screen event each time this fragment resumes.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_LOTTERY_WINNING_SCREEN);
    }
}
