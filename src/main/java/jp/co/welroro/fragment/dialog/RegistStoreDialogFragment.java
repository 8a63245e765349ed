package jp.co.welroro.fragment.dialog;

import androidx.fragment.app.DialogFragment;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.fragment.CustomDialogFragment;

/**
 * Tells that the store was added to my stores; OK opens my stores.
 */
public class RegistStoreDialogFragment extends CustomDialogFragment {
    public static DialogFragment newInstance() {
        return withTexts(new RegistStoreDialogFragment(), R.string.dialog_title_regist_store, R.string.dialog_message_regist_store, FirebaseLogConstants.EVG_SHOP_ADDED_SUCCESS_SCREEN);
    }
}
