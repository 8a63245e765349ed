/*
 * Shows the inquiry screen, whose email text view opens a confirmation dialog when tapped.
 * Confirming composes an email through AppUtil.sendEmail to the address shown in that view, with a
 * subject that depends on the stored user's type. Cancelling only dismisses the dialog. Each time
 * the fragment resumes it records a screen event.
 */
package jp.co.welroro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Objects;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.util.AppUtil;

/**
 * InqueryFragment
 */

public class InqueryFragment extends BaseFragment {

    private static final String TAG = InqueryFragment.class.getName();
    private static final String DIALOG_TAG = "dialog";

    /**
     * Holds the address shown on screen. It is both the tap target and the recipient read at send
     * time, so the email goes to whatever text the layout puts there.
     */
    private TextView mEmailTextView;

    public static InqueryFragment newInstance() {
        return new InqueryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_inquery, container, false);

        mEmailTextView = view.findViewById(R.id.email_id_text);
        mEmailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallingDialog();
            }
        });
        return view;
    }

    private void showCallingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                                                              R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.email_confirm_message));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getString(R.string.email_confirm_ok),
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int whichButton) {
                                          // The user is loaded on each confirmation, so the
                                          // subject reflects the stored state at the moment of the
                                          // tap rather than when the screen opened.
                                          User user = UserDao.getInstance().load(getActivity());
                                          // A null user type falls through to the else branch, as
                                          // does "registered_user"; only a non-null type with any
                                          // other value gets the plain subject. For example, a
                                          // null type with customer id 123 sends "123 " followed
                                          // by the inquiry subject.
                                          if (user.getUserType() != null && !"registered_user"
                                                  .equals(user.getUserType())) {
                                              AppUtil.sendEmail(mEmailTextView.getText().toString(),
                                                                getString(R.string.inquiry_about_evergreen_app),
                                                                Objects.requireNonNull(
                                                                        getActivity()));
                                          } else {
                                              // The subject here is the customer id, a space, then
                                              // the inquiry subject. requireNonNull throws rather
                                              // than passing on a null activity if the fragment is
                                              // no longer attached.
                                              AppUtil.sendEmail(mEmailTextView.getText().toString(),
                                                                user.getCustomerId() +
                                                                        " " +
                                                                        getString(
                                                                                R.string.inquiry_about_evergreen_app),
                                                                Objects.requireNonNull(
                                                                        getActivity()));
                                          }
                                      }
                                  }
        );
        builder.setNegativeButton(getString(R.string.dialog_button_cancel),
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int whichButton) {
                                          dialog.dismiss();
                                      }
                                  }
        );
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen event is sent on every resume, not only on first display, so returning to
        // this screen logs it again.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_INQUIRY_SCREEN);
    }
}
