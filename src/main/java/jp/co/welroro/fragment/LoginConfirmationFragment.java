/*
 * Collects an email and password for the first login step and keeps the login button dimmed and
 * disabled until both pass validateCheck; tapping it then pushes LoginInputFragment with the
 * entered values. Two links push the forgot-password and forgot-email screens instead, each after
 * setting the host activity's action bar title. All three transitions add the new fragment over
 * this one in R.id.container and put it on the back stack, so back returns here. The host may be
 * MainActivity or TutorialActivity; any other host gets no title change.
 */
package jp.co.welroro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentTransaction;

import jp.co.welroro.R;
import jp.co.welroro.common.Constants;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.TutorialActivity;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.LoginDao;
import jp.co.welroro.data.model.entity.Login;
import jp.co.welroro.util.AppUtil;

/**
 * LoginConfirmationFragment
 * ログイン情報入力画面
 */

public class LoginConfirmationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the screen type, which is read in onCreateView and forwarded unchanged to
     * LoginInputFragment.
     */
    private static final String EXTRA_SCREEN_TYPE = "screen_type";
    private static final String TAG = LoginConfirmationFragment.class.getName();
    private static final String DIALOG_TAG = "dialog";

    private EditText mEmailText;
    private EditText mPasswordText;
    private Button loginButton;

    public int mScreenType = 0;

    /**
     * Use this factory instead of the constructor, because onCreateView reads the screen type from
     * the arguments bundle that only this method sets.
     */
    public static LoginConfirmationFragment newInstance(int screenType) {
        LoginConfirmationFragment fragment = new LoginConfirmationFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_SCREEN_TYPE, screenType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_confirmation, container, false);

        mScreenType = getArguments().getInt(EXTRA_SCREEN_TYPE);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSupportActionBar(getResources().getString(
                    R.string.login_screen_title));
        } else if (getActivity() instanceof TutorialActivity) {
            ((TutorialActivity) getActivity()).setSupportActionBar(getResources().getString(
                    R.string.login_screen_title));
        }

        loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        // The button starts dimmed and disabled; only the text watchers below turn it on, once
        // both fields validate.
        loginButton.setAlpha(0.5f);
        loginButton.setEnabled(false);

        View prText = view.findViewById(R.id.password_reset_text1);
        prText.setClickable(true);
        prText.setOnClickListener(this);

        View fText = view.findViewById(R.id.forget_id_text1);
        fText.setClickable(true);
        fText.setOnClickListener(this);

        mEmailText = view.findViewById(R.id.email_edit);
        mPasswordText = view.findViewById(R.id.password_edit);
        mEmailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String email = mEmailText.getText().toString();
                String pass = mPasswordText.getText().toString();
                if (validateCheck(email, pass, false)) {
                    loginButton.setAlpha(1.0f);
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setAlpha(0.5f);
                    loginButton.setEnabled(false);
                }
            }
        });
        // Runs the same check as the email watcher, because a change to the password alone can
        // make the pair valid or invalid.
        mPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String email = mEmailText.getText().toString();
                String pass = mPasswordText.getText().toString();
                if (validateCheck(email, pass, false)) {
                    loginButton.setAlpha(1.0f);
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setAlpha(0.5f);
                    loginButton.setEnabled(false);
                }
            }
        });
        // Runs after the watchers are attached, so filling in a stored email triggers
        // afterTextChanged. The password is still empty then, so the button stays disabled.
        setLoginId();
        return view;
    }

    /**
     * Fills the email field with the stored address, if there is one.
     */
    public void setLoginId() {
        String loginId = LoginDao.getInstance().loadEmailAddress(getActivity());
        if (!AppUtil.isEmpty(loginId)) {
            mEmailText.setText(loginId);
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any branch runs, including when the login check fails and only
        // a toast appears.
        hideSoftKeyboard();

        switch (v.getId()) {
            case R.id.login_button:
                sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_1108_TAKE_OVER_BUTTON);
                String email = mEmailText.getText().toString();
                String pass = mPasswordText.getText().toString();
                // Uses the same validation as the watchers but with hasError true, so the first
                // failing rule shows its toast.
                if (validateCheck(email, pass, true)) {
                    // This Login object carries the credentials to the next screen, which sends
                    // them to the login API.
                    Login mLogin = Login.getInstance();
                    mLogin.setEmailAddress(email);
                    mLogin.setPassWord(pass);

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                                           R.anim.slide_in_right, R.anim.slide_out_right);
                    // Using add rather than replace keeps this fragment in the container
                    // underneath, so the next screen's correct-info button can return here through
                    // the back stack.
                    ft.add(R.id.container, LoginInputFragment.newInstance(mScreenType, mLogin));
                    ft.addToBackStack(getResources().getString(R.string.login_screen_title));
                    ft.commit();
                }
                break;

            case R.id.password_reset_text1:
                sendFirebaseLogEventForButtons(getActivity(),
                        FirebaseLogConstants.EVG_1108_FORGOT_PASSWORD_LINK_BUTTON);
                // The title is switched before the transaction so that the pushed screen appears
                // under its own title.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setSupportActionBar(getResources().getString(
                            R.string.title_forgot_password));
                } else if (getActivity() instanceof TutorialActivity) {
                    ((TutorialActivity) getActivity()).setSupportActionBar(getResources().getString(
                            R.string.title_forgot_password));
                }

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                                       R.anim.slide_in_right, R.anim.slide_out_right);
                ft.add(R.id.container, ForgotPasswordFragment.newInstance());
                ft.addToBackStack(getResources().getString(R.string.title_forgot_password));
                ft.commit();
                break;

            case R.id.forget_id_text1:
                sendFirebaseLogEventForButtons(getActivity(),
                        FirebaseLogConstants.EVG_1108_FORGOT_EMAIL_LINK_BUTTON);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setSupportActionBar(getResources().getString(
                            R.string.title_fragment_forgot_email));
                } else if (getActivity() instanceof TutorialActivity) {
                    ((TutorialActivity) getActivity()).setSupportActionBar(
                            getResources().getString(R.string.title_fragment_forgot_email));
                }

                // Follows the same pattern as the password-reset branch, with the forgot-email
                // screen and its title.
                FragmentTransaction fetText = getFragmentManager().beginTransaction();
                fetText.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                                            R.anim.slide_in_right, R.anim.slide_out_right);
                fetText.add(R.id.container, ForgotEmailFragment.newInstance());
                fetText.addToBackStack(getResources().getString(R.string.title_fragment_forgot_email));
                fetText.commit();
                break;
        }
    }

    /**
     * Applies the rules in a fixed order and returns false at the first failure: empty email,
     * email longer than Constants.EMAIL_SIZE_MAX, email not matching the pattern, empty password,
     * password length outside PASSWORD_SIZE_MIN to PASSWORD_SIZE_MAX, then password not matching
     * Constants.PASSWORD_FORMAT. A toast appears only when hasError is true, and then only for the
     * first failing rule. For example, an empty email with an empty password yields only the
     * empty-email message.
     */
    private Boolean validateCheck(String email, String pass, boolean hasError) {
        if (email.isEmpty()) {
            if (hasError) {
                showToast(getString(R.string.msgi00000002_w));
            }
            return false;
        }

        if (email.length() > Constants.EMAIL_SIZE_MAX) {
            if (hasError) {
                showToast(getString(R.string.msgi00000003_w));
            }
            return false;
        }

        String regex = "^[a-zA-Z0-9!#$%&'_`/=~\\*\\+\\-\\?\\^\\{\\|\\}]+(\\.[a-zA-Z0-9!#$%&'_`/=~" +
                "\\*\\+\\-\\?\\^\\{\\|\\}]+)*+(.*)@[a-zA-Z0-9][a-zA-Z0-9\\-]*(\\.[a-zA-Z0-9\\-]+)+" +
                "$";
        // Check the complete email string pattern
        if (!email.matches(regex)) {
            if (hasError) {
                showToast(getString(R.string.msgi00000010_w));
            }
            return false;
        }
        if (pass.isEmpty()) {
            if (hasError) {
                showToast(getString(R.string.msgi00000004_w));
            }
            return false;
        }

        // Both limits are allowed values, so a length equal to either bound passes.
        if (pass.length() > Constants.PASSWORD_SIZE_MAX ||
                pass.length() < Constants.PASSWORD_SIZE_MIN) {
            if (hasError) {
                showToast(getString(R.string.msgi00000005_w));
            }
            return false;
        }

        //Check if the password string contains only defined character
        if (!pass.matches(Constants.PASSWORD_FORMAT)) {
            if (hasError) {
                showToast(getString(R.string.msgi00000006_w));
            }
            return false;
        }

        return true;
    }

    /**
     * Any exception, such as a NullPointerException when no activity is attached, is printed and
     * swallowed, so the click handler goes on to its branch.
     */
    private void hideSoftKeyboard() {
        try {

            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager;
                inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    // Uses the focused view's window token; if nothing has focus, the keyboard is
                    // left as it is.
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the sign-in confirmation screen each time the fragment resumes.
        sendFirebaseLogEventForScreens(getActivity(),
                FirebaseLogConstants.EVG_SIGNIN_CONFIRMATION_SCREEN);
    }
}
