/*
 * First step of taking over user data: collects an email address and password, validates them and
 * hands them on to InheritConfirmationFragment. It reuses the login confirmation layout, relabels
 * its button and hides the reset and forgot links. Both text watchers rerun the full validation
 * silently and only dim or brighten the button, which stays clickable. A click then validates
 * again with toasts, packs the input and the stored user's UUID into a TakeOver and adds the
 * confirmation screen on top.
 */
package jp.co.welroro.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.welroro.R;
import jp.co.welroro.common.Constants;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.model.entity.TakeOver;
import jp.co.welroro.data.model.entity.User;

public class InheritInputFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEmailText;
    private EditText mPasswordText;
    private Button loginButton;

    public InheritInputFragment() {
    }

    public static InheritInputFragment newInstance() {
        return new InheritInputFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a MainActivity for the action-bar cast that follows.
        View rootView = inflater.inflate(R.layout.fragment_login_confirmation, container, false);

        ((MainActivity) getActivity()).setSupportActionBar(getResources().getString(R.string.inherit_user_data_title));

        loginButton = rootView.findViewById(R.id.login_button);
        loginButton.setText(getString(R.string.dialog_button_register));
        loginButton.setOnClickListener(this);
        // Only alpha signals validity; the button is never disabled, so a tap on invalid input
        // still reaches onClick and shows why.
        loginButton.setAlpha(0.5f);

        TextView aboutTitleText = rootView.findViewById(R.id.about_title_text);
        aboutTitleText.setText(getString(R.string.inherit_user_data_text));

        rootView.findViewById(R.id.password_reset_text1).setVisibility(View.GONE);
        rootView.findViewById(R.id.forget_id_text1).setVisibility(View.GONE);

        mEmailText = rootView.findViewById(R.id.email_edit);
        mPasswordText = rootView.findViewById(R.id.password_edit);

        mEmailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read on every change, so editing either one re-evaluates the
                // pair; showError is false, so typing never raises toasts.
                String emailAddress = mEmailText.getText().toString();
                String password = mPasswordText.getText().toString();
                if (validateCheck(emailAddress, password, false)) {
                    loginButton.setAlpha(1.0f);
                } else {
                    loginButton.setAlpha(0.5f);
                }
            }
        });

        // Same check as the email watcher, so the button state does not depend on which field
        // changed last.
        mPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String emailAddress = mEmailText.getText().toString();
                String password = mPasswordText.getText().toString();
                if (validateCheck(emailAddress, password, false)) {
                    loginButton.setAlpha(1.0f);
                } else {
                    loginButton.setAlpha(0.5f);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        sendFirebaseLogEventForScreens(getActivity(),
                FirebaseLogConstants.EVG_REGISTER_INHERIT_DATA_SCREEN);

    }

    @Override
    public void onClick(View view) {
        hideSoftKeyboard();
        switch (view.getId()) {
            case R.id.login_button:
                sendFirebaseLogEventForButtons(getActivity(),
                        FirebaseLogConstants.EVG_2501_SIGN_UP_BUTTON);
                String emailAddress = mEmailText.getText().toString();
                String password = mPasswordText.getText().toString();
                // Runs with showError true, so the first failing rule shows its toast and the
                // button is dimmed.
                if (validateCheck(emailAddress, password, true)) {
                    loginButton.setAlpha(1.0f);
                    // The UUID comes from the locally stored User, tying the typed credentials to
                    // that account.
                    User userData = UserDao.getInstance().load(getContext());
                    // Fills the object returned by TakeOver.getInstance() and passes it to
                    // newInstance, which wraps it into the new fragment's arguments.
                    TakeOver takeOver = TakeOver.getInstance();
                    takeOver.setUuid(userData.getUuid());
                    takeOver.setEmailAddress(emailAddress);
                    takeOver.setPassWord(password);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
                    // add keeps this fragment and its typed values beneath the confirmation
                    // screen, and the back-stack entry lets back navigation pop the confirmation
                    // off again.
                    transaction.add(R.id.container, InheritConfirmationFragment.newInstance(takeOver));
                    transaction.addToBackStack(getResources().getString(R.string.login_screen_title));
                    transaction.commit();
                } else {
                    loginButton.setAlpha(0.5f);
                }
                break;
            default:
                break;
        }
    }

    // Shows the matching toast only when showError is set; otherwise just reports validity.
    private Boolean validateCheck(String emailAddress, String password, boolean showError) {
        // Order is email empty, longer than Constants.EMAIL_SIZE_MAX, failing the pattern, then
        // password empty, out of length range, not matching Constants.PASSWORD_FORMAT; the first
        // hit decides. For example a well-formed email with an empty password stops at the
        // password-empty check.
        if (emailAddress.isEmpty()) {
            if (showError) {
                showToast(getString(R.string.msgi00000002_w));
            }
            return false;
        }

        if (emailAddress.length() > Constants.EMAIL_SIZE_MAX) {
            if (showError) {
                showToast(getString(R.string.msgi00000003_w));
            }
            return false;
        }

        // Same pattern as the forgot-password screen: dot-separated runs of allowed characters,
        // any characters up to the @, then a domain with at least one dot, so "user@host" is
        // rejected.
        if (!emailAddress.matches("^[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}]+(\\.[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}]+)*+(.*)@[a-zA-Z0-9][a-zA-Z0-9\\-]*(\\.[a-zA-Z0-9\\-]+)+$")) {
            if (showError) {
                showToast(getString(R.string.msgi00000010_w));
            }
            return false;
        }

        if (password.isEmpty()) {
            if (showError) {
                showToast(getString(R.string.msgi00000004_w));
            }
            return false;
        }

        // Bounds are inclusive: a length equal to PASSWORD_SIZE_MIN or PASSWORD_SIZE_MAX passes
        // this check.
        if (password.length() > Constants.PASSWORD_SIZE_MAX || password.length() < Constants.PASSWORD_SIZE_MIN) {
            if (showError) {
                showToast(getString(R.string.msgi00000005_w));
            }
            return false;
        }

        if (!password.matches(Constants.PASSWORD_FORMAT)) {
            if (showError) {
                showToast(getString(R.string.msgi00000006_w));
            }
            return false;
        }

        return true;
    }

    private void hideSoftKeyboard() {
        try {
            // Closes the keyboard of the focused view; with no focus there is nothing to hide, and
            // exceptions such as one from a null activity are printed and swallowed.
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

}
