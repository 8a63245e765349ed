package jp.co.welroro.fragment.dialog;

import androidx.fragment.app.DialogFragment;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.fragment.CustomDialogFragment;

/**
 * Tells that the mail to reset the password was sent; OK leaves the screen.
 */
public class ForgotEmailDialogFragment extends CustomDialogFragment {
    public static DialogFragment newInstance() {
        return withTexts(new ForgotEmailDialogFragment(), R.string.dialog_title_forgot_password_sent, R.string.dialog_message_forgot_password_sent, FirebaseLogConstants.EVG_FORGET_PASSCODE_SENT_MAIL_SCREEN);
    }
}
