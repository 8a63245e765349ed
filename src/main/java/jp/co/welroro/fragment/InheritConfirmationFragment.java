/*
 * Confirms the email and password collected on the previous screen and registers them with the
 * server as a takeover of the existing user. newInstance carries the TakeOver in the arguments
 * Bundle; onCreateView unwraps it and fills the reused login fields. The decision button sends it
 * through Api.registTakeOver. A successful reply opens InheritDataSuccessDialogFragment targeted
 * at this fragment and updates the locally stored User, and a RESULT_OK back through
 * onActivityResult makes MainActivity refresh and switch to its home view.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.Constants;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.UserDto;
import jp.co.welroro.data.model.entity.TakeOver;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.dialog.InheritDataSuccessDialogFragment;
import jp.co.welroro.util.AppUtil;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InheritConfirmationFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = InheritConfirmationFragment.class.getName();

    public static final int DIALOG_FRAGMENT = 1;

    private static final String DIALOG_TAG = "dialog";

    /**
     * Bundle key shared by newInstance and onCreateView.
     */
    private static final String EXTRA_REGIST_TAKEOVER = "EXTRA_REGIST_TAKEOVER";

    private Button mTakeOverBtn;

    /**
     * Set in onCreateView from the arguments and sent unchanged by takeOverUserData.
     */
    private TakeOver mTakeOver;

    private Api api = ApiClient.getInstance();

    public InheritConfirmationFragment() {
    }

    public static InheritConfirmationFragment newInstance(final TakeOver takeOver) {
        InheritConfirmationFragment fragment = new InheritConfirmationFragment();

        Bundle bundle = new Bundle();
        // Parcels.wrap yields a Parcelable wrapper so the TakeOver can sit in the arguments, which
        // the framework keeps when it recreates the fragment.
        bundle.putParcelable(EXTRA_REGIST_TAKEOVER, Parcels.wrap(takeOver));
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading from the arguments means a recreated fragment still has its TakeOver; the
        // fragment must come from newInstance, and the host must be a MainActivity for the
        // action-bar cast that follows.
        mTakeOver = Parcels.unwrap(getArguments().getParcelable(EXTRA_REGIST_TAKEOVER));

        ((MainActivity) getActivity()).setSupportActionBar(getResources().getString(R.string.inherit_user_data_title));

        // Reuses the login input layout; its title text and both fields are overwritten below.
        View rootView = inflater.inflate(R.layout.fragment_login_input, container, false);

        mTakeOverBtn = rootView.findViewById(R.id.decision_button);
        mTakeOverBtn.setOnClickListener(this);

        Button btnCorrectInfo = rootView.findViewById(R.id.btn_correct_info);
        btnCorrectInfo.setClickable(true);
        btnCorrectInfo.setOnClickListener(this);

        TextView aboutTitleText = rootView.findViewById(R.id.about_title_text);
        aboutTitleText.setText(getString(R.string.inherit_confirmation_text));

        EditText emailText = rootView.findViewById(R.id.email_edit);
        emailText.setText(mTakeOver.getEmailAddress());

        EditText passwordText = rootView.findViewById(R.id.password_edit);
        passwordText.setText(mTakeOver.getPassWord());

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_correct_info:
                sendFirebaseLogEventForButtons(getActivity(),
                        FirebaseLogConstants.EVG_2502_CORRECT_INPUT_BUTTON);
                // Leaves through the activity's back handling so the user can correct the values.
                getActivity().onBackPressed();
                break;
            case R.id.decision_button:
                sendFirebaseLogEventForButtons(getActivity(),
                        FirebaseLogConstants.EVG_2502_DECISION_BUTTON);
                takeOverUserData();

                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        sendFirebaseLogEventForScreens(getActivity(),
                FirebaseLogConstants.EVG_REGISTER_INHERIT_DATA_CONFIRMATION_SCREEN);
    }

    private void takeOverUserData(){
        AppUtil.showInternetStatus();
        // Disabled until a callback runs so a second tap cannot send the takeover twice.
        mTakeOverBtn.setEnabled(false);
        api.registTakeOver(mTakeOver).enqueue(new Callback<UserDto>() {
            @Override
            public void onResponse(Call<UserDto> call, Response<UserDto> response) {
                mTakeOverBtn.setEnabled(true);

                // A response after the fragment has detached goes no further, since the toasts and
                // the save below need the activity.
                if (getActivity() == null)
                    return;

                if (response.isSuccessful()) {
                    UserDto userDto = response.body();
                    // REQUEST_ERR and AUTH_ERR return before the save below, while SUCCESS and any
                    // unmapped status both fall through and update the stored user.
                    switch (ApiDto.Status.toStatus(userDto.getStatus())) {
                        case SUCCESS:
                            showSuccessDialog();
                            break;
                        case REQUEST_ERR:
                            // Here the server's message is shown on its own, without the generic
                            // error prefix.
                            showToast(userDto.getMessage());
                            AppUtil.showInternetStatus();
                            return;
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            return;
                        default:
                            break;
                    }

                    // Loads the stored User, replaces its email with the one the server returned,
                    // marks it logged in and writes it back.
                    User userData = UserDao.getInstance().load(getContext());
                    userData.setEmailAddress(userDto.getResult().getEmailAddress());
                    userData.setLoginState(Constants.LOGIN_STATE_SUCCESS);
                    UserDao.getInstance().save(getActivity(), userData);

                } else {
                    // A non-2xx reply is not mapped to a status, so only the HTTP code is logged.
                    Log.d(TAG, "error_code:" + response.code());
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<UserDto> call, Throwable t) {
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }
                if (getActivity() == null)
                    return;

                mTakeOverBtn.setEnabled(true);
                // Connection failures and timeouts get dedicated messages; anything else,
                // including the rxjava2 adapter's HttpException, shows the generic error.
                if (t instanceof ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
                    showToast(getString(R.string.timeout_error_message));
                } else {
                    if (t instanceof HttpException) {
                        ((HttpException) t).response();
                    }
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });
    }

    private void showSuccessDialog() {
        DialogFragment dialogFragment = InheritDataSuccessDialogFragment.newInstance();
        // Targets this fragment with DIALOG_FRAGMENT, the hook onActivityResult below listens on.
        dialogFragment.setTargetFragment(this, DIALOG_FRAGMENT);
        dialogFragment.show(this.getFragmentManager(), DIALOG_TAG);
    }

    private void loadData() {
        // Does nothing outside a MainActivity; otherwise refreshData(true) runs before
        // sendHomeView.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.refreshData(true);
            activity.sendHomeView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK triggers the refresh and the move home.
        if (resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }
}
