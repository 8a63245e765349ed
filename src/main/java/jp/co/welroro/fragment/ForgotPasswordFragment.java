/*
 * Lets a user ask the server to send a password-reset mail for an email address. A text watcher
 * keeps the send button enabled only while the address field is non-empty. A click hides the
 * keyboard, logs an analytics event, validates the address, then posts a ForgotPassword request
 * through the shared Api client. The Retrofit callback turns the outcome into a toast, or on
 * success into ForgotEmailDialogFragment targeted back at this fragment, and a RESULT_OK later
 * arriving in onActivityResult sends the activity back.
 */
package jp.co.welroro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.common.Constants;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.model.entity.ForgotPassword;
import jp.co.welroro.fragment.dialog.ForgotEmailDialogFragment;
import jp.co.welroro.util.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ForgotPasswordFragment.class.getName();

    /**
     * Sent unchanged as the terminal type of every forgot-password request.
     */
    private static final int FORGOT_PASSWORD_TERMINAL = 3;

    private static final String DIALOG_TAG = "dialog";

    /**
     * Request code under which the success dialog is targeted at this fragment; onActivityResult
     * does not compare it.
     */
    public static final int DIALOG_FRAGMENT = 1;

    private Button mSendButton;
    private EditText mEmailText;
    /**
     * Shared client from ApiClient.getInstance(), taken once when the fragment object is
     * constructed.
     */
    private Api api = ApiClient.getInstance();

    public ForgotPasswordFragment() {
    }

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        mSendButton = rootView.findViewById(R.id.send_button);
        // Starts dimmed; the watcher below sets alpha and enabled state together as soon as the
        // text changes.
        mSendButton.setAlpha(0.5f);
        mSendButton.setOnClickListener(this);

        mEmailText = rootView.findViewById(R.id.email_edit);

        mEmailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only emptiness is checked here, so typing a single "a" already enables the
                // button; length and format are left to validateCheck on click.
                if (editable.length() > 0) {
                    mSendButton.setAlpha(1.0f);
                    mSendButton.setEnabled(true);
                } else {
                    mSendButton.setAlpha(0.5f);
                    mSendButton.setEnabled(false);
                }
            }
        });

        mEmailText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled and consumed, so one press hides the
                // keyboard once and the EditText never receives the Enter; every other key returns
                // false and is processed normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideSoftKeyboard();
                    return true;
                }

                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        sendFirebaseLogEventForScreens(getActivity(),
                FirebaseLogConstants.EVG_FORGET_PASSCODE_SCREEN);
    }


    @Override
    public void onClick(View view) {
        // Runs before the id switch, so the keyboard closes for any click routed to this listener.
        hideSoftKeyboard();
        switch (view.getId()) {
            case R.id.send_button:
                sendFirebaseLogEventForButtons(getActivity(),
                        FirebaseLogConstants.EVG_1111_SEND_BUTTON);
                // A failed check has already shown its own toast, so the click ends without a
                // request.
                if (!validateCheck(mEmailText.getText().toString())) return;
                forgotEmailRequest();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing exactly one toast: empty,
     * then longer than Constants.EMAIL_SIZE_MAX, then the pattern below.
     */
    private Boolean validateCheck(String emailAddress) {
        if (emailAddress.isEmpty()) {
            showToast(getString(R.string.msgi00000002_w));
            return false;
        }

        if (emailAddress.length() > Constants.EMAIL_SIZE_MAX) {
            showToast(getString(R.string.msgi00000003_w));
            return false;
        }

        if (!emailAddress.matches("^[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}]+(\\.[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}]+)*+(.*)@[a-zA-Z0-9][a-zA-Z0-9\\-]*(\\.[a-zA-Z0-9\\-]+)+$")) {
            showToast(getString(R.string.msgi00000010_w));
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; with RESULT_OK the activity's onBackPressed is called to go
        // back from this screen.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().onBackPressed();
        }
    }

    private void hideSoftKeyboard() {
        try {
            // The window token comes from whichever view holds focus, so with nothing focused
            // there is no keyboard to close; any exception, such as from a null activity after
            // detach, is printed and swallowed.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void forgotEmailRequest() {
        showProgress();
        AppUtil.showInternetStatus();
        // Disabled while the call is in flight so repeated taps cannot queue duplicate requests;
        // the callbacks enable it again.
        mSendButton.setEnabled(false);
        ForgotPassword forgotPassword = new ForgotPassword();
        forgotPassword.setTargetMailAddress(mEmailText.getText().toString());
        forgotPassword.setTerminalType(FORGOT_PASSWORD_TERMINAL);
        api.forgotPassword(forgotPassword).enqueue(new Callback<ApiDto>() {
            @Override
            public void onResponse(Call<ApiDto> call, Response<ApiDto> response) {
                dismissProgress();
                mSendButton.setEnabled(true);

                // Progress and button are reset before this check, but toasts and the dialog need
                // an attached activity, so a response arriving after detach goes no further.
                if (getActivity() == null)
                    return;

                if (response.isSuccessful()) {
                    ApiDto apiDto = response.body();
                    // SUCCESS opens the dialog, REQUEST_ERR appends the server message to the
                    // generic error text, AUTH_ERR shows its own message, and any other status
                    // shows nothing.
                    switch (ApiDto.Status.toStatus(apiDto.getStatus())) {
                        case SUCCESS:
                            showSuccessDialog();
                            break;
                        case REQUEST_ERR:
                            showToast(getString(R.string.error_message) + apiDto.getMessage());
                            AppUtil.showInternetStatus();
                            break;
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            break;
                        default:
                            break;
                    }
                } else {
                    // A non-2xx reply is not mapped to a status, so only its HTTP code is logged
                    // before the generic error is shown.
                    Log.d(TAG, "error_code:" + response.code());
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<ApiDto> call, Throwable t) {
                dismissProgress();

                // Log.d is handed the message only when the throwable has one.
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }

                if (getActivity() == null)
                    return;

                mSendButton.setEnabled(true);
                // Refused connections and timeouts get their own messages; every other failure,
                // HttpException included, falls back to the generic error plus the internet-status
                // call.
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
        DialogFragment dialogFragment = ForgotEmailDialogFragment.newInstance();
        // Gives the dialog this fragment and DIALOG_FRAGMENT as its target, the hook
        // onActivityResult above listens on.
        dialogFragment.setTargetFragment(this, DIALOG_FRAGMENT);
        dialogFragment.show(this.getFragmentManager(), DIALOG_TAG);
    }
}
