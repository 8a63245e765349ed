package jp.co.welroro.fragment.dialog;

import androidx.fragment.app.DialogFragment;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.fragment.CustomDialogFragment;

/**
 * Tells that the login succeeded; OK lets the login screen go on to the app.
 */
public class LoginSuccessDialogFragment extends CustomDialogFragment {
    public static DialogFragment newInstance() {
        return withTexts(new LoginSuccessDialogFragment(), R.string.dialog_title_login_success, R.string.dialog_message_login_success, FirebaseLogConstants.EVG_SIGNIN_SUCCESS_SCREEN);
    }
}
