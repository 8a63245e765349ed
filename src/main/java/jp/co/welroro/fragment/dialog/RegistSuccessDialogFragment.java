package jp.co.welroro.fragment.dialog;

import androidx.fragment.app.DialogFragment;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.fragment.CustomDialogFragment;

/**
 * Tells that the sign-up is complete.
 */
public class RegistSuccessDialogFragment extends CustomDialogFragment {
    public static DialogFragment newInstance() {
        return withTexts(new RegistSuccessDialogFragment(), R.string.dialog_title_regist_success, R.string.dialog_message_regist_success, FirebaseLogConstants.EVG_SIGNUP_SUCCESS_SCREEN);
    }
}
