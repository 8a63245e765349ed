/*
 * Shows a screen with an email address; tapping the address opens a confirmation dialog, and
 * confirming hands that address and an inquiry subject to AppUtil.sendEmail. onResume logs the
 * screen view event each time the fragment resumes.
 */
package jp.co.welroro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.util.AppUtil;

public class ForgotEmailFragment extends BaseFragment {
    private static final String TAG = ForgotEmailFragment.class.getName();
    private static final String DIALOG_TAG = "dialog";

    /**
     * Holds the address shown by the layout; its text is read when the dialog is confirmed, not
     * when the view is created.
     */
    private TextView mEmailTextView;

    @Override
    public void onResume() {
        super.onResume();
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_FORGET_EMAIL_SCREEN);
    }

    public static ForgotEmailFragment newInstance() {
        return new ForgotEmailFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_forgot_email, container, false);
        mEmailTextView = view.findViewById(R.id.email_id_text);
        mEmailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCallingDialog();
            }
        });

        return view;
    }

    /**
     * OK sends to whatever text the view shows at that moment with the inquiry subject string;
     * Cancel only dismisses. The builder uses getActivity, so this runs only while attached, as
     * from the click listener.
     */
    private void showCallingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.email_confirm_message));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getString(R.string.email_confirm_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mailID = mEmailTextView.getText().toString();
                AppUtil.sendEmail(mailID, getString(R.string.inquiry_about_evergreen_app), Objects.requireNonNull(getActivity()));
            }
        });

        builder.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
