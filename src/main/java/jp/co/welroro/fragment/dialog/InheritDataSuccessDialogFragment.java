package jp.co.welroro.fragment.dialog;

import androidx.fragment.app.DialogFragment;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.fragment.CustomDialogFragment;

/**
 * Tells that the data takeover is registered; OK refreshes the data and goes home.
 */
public class InheritDataSuccessDialogFragment extends CustomDialogFragment {
    public static DialogFragment newInstance() {
        return withTexts(new InheritDataSuccessDialogFragment(), R.string.inherit_user_data_title, R.string.dialog_message_inherit_success, FirebaseLogConstants.EVG_REGISTER_INHERIT_DATA_SUCCESS_MODAL_SCREEN);
    }
}
