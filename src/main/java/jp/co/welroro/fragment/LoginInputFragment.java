/*
 * Shows the entered email and password for a final check and sends them to the login API when the
 * user confirms; the correct-info button goes back instead. A successful response with login state
 * 1 stores the user and the login, then shows LoginSuccessDialogFragment targeted at this
 * fragment. When that dialog reports RESULT_OK through onActivityResult, loadData refreshes
 * MainActivity or tells TutorialActivity that login is done. Every kind of failure only shows a
 * toast and leaves the user on this screen.
 */
package jp.co.welroro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.TutorialActivity;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.LoginDao;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.UserDto;
import jp.co.welroro.data.model.entity.Login;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.dialog.LoginSuccessDialogFragment;
import jp.co.welroro.util.AppUtil;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * LoginInputFragment
 * ログイン情報入力画面
 */

public class LoginInputFragment extends BaseFragment implements View.OnClickListener {

    private static final String EXTRA_SCREEN_TYPE = "screen_type";
    private static final String EXTRA_LOGIN_INFO = "login_info";
    private static final String TAG = LoginInputFragment.class.getName();
    public static final int DIALOG_FRAGMENT = 1;
    private static final String DIALOG_TAG = "dialog";

    /**
     * The login call made through this client is asynchronous and answers through the Callback in
     * loginUser.
     */
    private Api api = ApiClient.getInstance();
    private EditText mEmailText;
    private EditText mPasswordText;
    private Button loginButton;
    /**
     * Holds the credentials unwrapped from the arguments. This object is what loginUser sends and
     * what LoginDao saves after success.
     */
    private Login mLogin;

    public int mScreenType = 0;

    /**
     * Wraps the Login with Parceler so it can go into the arguments bundle. onCreateView unwraps
     * it, so this factory must be used.
     */
    public static LoginInputFragment newInstance(int screenType, Login data) {
        LoginInputFragment fragment = new LoginInputFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_SCREEN_TYPE, screenType);
        args.putParcelable(EXTRA_LOGIN_INFO, Parcels.wrap(data));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSupportActionBar(getResources().getString(
                    R.string.login_screen_title));
        } else if (getActivity() instanceof TutorialActivity) {
            ((TutorialActivity) getActivity()).setSupportActionBar(getResources().getString(
                    R.string.login_screen_title));
        }

        // Unwrapped before the fields below are filled, because they read from it.
        mLogin = Parcels.unwrap(getArguments().getParcelable(EXTRA_LOGIN_INFO));
        mScreenType = getArguments().getInt(EXTRA_SCREEN_TYPE);
        View view = inflater.inflate(R.layout.fragment_login_input, container, false);
        loginButton = view.findViewById(R.id.decision_button);
        loginButton.setOnClickListener(this);

        Button atTextBtnView = view.findViewById(R.id.btn_correct_info);
        atTextBtnView.setClickable(true);
        atTextBtnView.setOnClickListener(this);

        mEmailText = view.findViewById(R.id.email_edit);
        // The fields only display mLogin. loginUser sends mLogin itself, so text typed into these
        // fields is not what gets sent.
        mEmailText.setText(mLogin.getEmailAddress());
        mPasswordText = view.findViewById(R.id.password_edit);
        mPasswordText.setText(mLogin.getPassWord());
        return view;
    }

    /**
     * Leaves the email field unchanged when no address is stored. A stored address is also the one
     * that loginUser sends.
     */
    public void setLoginId() {
        String loginId = LoginDao.getInstance().loadEmailAddress(getActivity());
        if (!AppUtil.isEmpty(loginId)) {
            mEmailText.setText(loginId);
            mLogin.setEmailAddress(loginId);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.decision_button:
                sendFirebaseLogEventForButtons(getActivity(),
                        FirebaseLogConstants.EVG_1109_SIGN_IN_BUTTON);
                loginUser();
                break;

            case R.id.btn_correct_info:
                sendFirebaseLogEventForButtons(getActivity(),
                        FirebaseLogConstants.EVG_1109_CORRECT_INPUT_BUTTON);
                // Returns to the previous screen, which is LoginConfirmationFragment when this one
                // was pushed from it onto the back stack.
                getActivity().onBackPressed();
                break;

        }
    }

    private void loginUser() {
        AppUtil.showInternetStatus();
        showProgress();
        // enqueue returns at once; the result arrives later in onResponse or onFailure, with the
        // progress indicator shown in the meantime.
        api.loginUser(mLogin).enqueue(new Callback<UserDto>() {
            @Override
            public void onResponse(Call<UserDto> call, Response<UserDto> response) {
                // Progress is dismissed before the detach check so that it ends even when the
                // fragment has left its activity. The remaining work needs an activity and is
                // skipped in that case.
                dismissProgress();
                loginButton.setEnabled(true);
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    UserDto userDto = response.body();
                    // A successful HTTP status still carries an application status. REQUEST_ERR
                    // shows the server's message, AUTH_ERR shows a fixed message, and any other
                    // status is treated as a login result.
                    switch (ApiDto.Status.toStatus(userDto.getStatus())) {
                        case REQUEST_ERR:
                            showToast(userDto.getMessage());
                            AppUtil.showInternetStatus();
                            break;
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            break;
                        default:
                            User userAuth = userDto.getResult();
                            userAuth.setEmailAddress(mLogin.getEmailAddress());
                            // Only a login state of exactly 1 counts. Any other value shows a
                            // warning and breaks out before saving, so nothing is stored.
                            if (userAuth.getLoginState().longValue() != 1L) {
                                showToast((getString(R.string.msgi00000007_w)));
                                break;
                            }

                            // The user is saved with the email that was copied from mLogin a few
                            // lines above.
                            UserDao.getInstance().saveUser(getContext(), userAuth);
                            LoginDao.getInstance().save(getContext(), mLogin);
                            // The dialog reports back through onActivityResult, which is what
                            // starts loadData.
                            showSuccessDialog();

                            // Update device key for the push notification.
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).sendPushCommonKey(
                                        userAuth.getUuid());
                            }
                            break;
                    }

                } else {
                    // For a non-2xx HTTP response only the status code is logged, and the user
                    // sees the generic error message.
                    Log.d(TAG, "error_code:" + response.code());
                    showToast((getString(R.string.error_message)));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<UserDto> call, Throwable t) {
                dismissProgress();
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }
                if (getActivity() != null) {
                    loginButton.setEnabled(true);
                    // A refused connection and timeouts get their own messages. HTTP errors and
                    // everything else fall back to the generic error message.
                    if ((t instanceof ConnectException)) {
                        showToast((getString(R.string.msgi00000008_w)));

                    } else if ((t instanceof TimeoutException) ||
                            (t instanceof SocketTimeoutException)) {
                        showToast((getString(R.string.timeout_error_message)));

                    } else if (t instanceof HttpException) {
                        ((HttpException) t).response();

                        showToast(getString(R.string.error_message));
                        AppUtil.showInternetStatus();

                    } else {
                        showToast((getString(R.string.error_message)));
                        AppUtil.showInternetStatus();
                    }
                }
            }
        });
    }

    private void showSuccessDialog() {
        DialogFragment mFragment = LoginSuccessDialogFragment.newInstance();
        // Targeting this fragment with request code DIALOG_FRAGMENT lets the dialog deliver its
        // result to onActivityResult here.
        mFragment.setTargetFragment(this, DIALOG_FRAGMENT);
        mFragment.show(getFragmentManager(), DIALOG_TAG);
    }

    private void loadData() {

        // The host decides what follows: MainActivity reloads its data and then sends the tab
        // view, TutorialActivity gets onDoLogin, and any other host does nothing.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.refreshData(true);
            activity.sendTabView();
        } else if (getActivity() instanceof TutorialActivity) {
            ((TutorialActivity) getActivity()).onDoLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any RESULT_OK delivered to this fragment starts
        // loadData.
        if (resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the sign-in screen each time the fragment resumes.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_SIGNIN_SCREEN);
    }
}
