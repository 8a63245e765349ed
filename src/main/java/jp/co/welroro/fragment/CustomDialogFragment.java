package jp.co.welroro.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.welroro.R;
import jp.co.welroro.util.FirebaseAnalyticsLog;

/**
 * A message dialog with one button. The button answers RESULT_OK to the target fragment, when one
 * is set. Texts come either as strings or, for the dialogs in fragment.dialog, as resource ids.
 */
public class CustomDialogFragment extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_OK = "ok";
    private static final String KEY_SCREEN = "screen";

    public static CustomDialogFragment newInstance(String title, String message, String ok) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putString(KEY_OK, ok);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For a fixed dialog: the title and message ids, and the analytics screen name it is logged
     * under. It can only be closed by its button.
     */
    protected static <T extends CustomDialogFragment> T withTexts(T fragment, int titleId, int messageId, String screenName) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, titleId);
        args.putInt(KEY_MESSAGE, messageId);
        args.putInt(KEY_OK, R.string.dialog_button_ok);
        args.putString(KEY_SCREEN, screenName);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    private String text(Bundle args, String key) {
        Object value = args.get(key);
        return value instanceof Integer ? getString((Integer) value) : (String) value;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        return new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                .setTitle(text(args, KEY_TITLE))
                .setMessage(text(args, KEY_MESSAGE))
                .setPositiveButton(text(args, KEY_OK), (dialog, which) -> sendResult(Activity.RESULT_OK))
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        String screen = getArguments() != null ? getArguments().getString(KEY_SCREEN) : null;
        if (screen != null) {
            FirebaseAnalyticsLog.getInstance().sendScreenViewLogEvent(getActivity(), screen);
        }
    }

    protected void sendResult(int resultCode) {
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, null);
        }
    }
}
