/*
 * Shows the walk-through screen and forwards taps on its two buttons to the host activity through
 * TutorialEventListener. onAttach casts the context to that listener, so a host that does not
 * implement it fails at attach time with a descriptive ClassCastException. The next button calls
 * onClickReg, and the membership-info button calls onClickMembershipInfo.
 */
package jp.co.welroro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.welroro.R;
import jp.co.welroro.listener.TutorialEventListener;

public class WalkThroughFragment extends Fragment implements View.OnClickListener {

    private TutorialEventListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (TutorialEventListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    context.toString() + " must implement TutorialEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_walk_through, container, false);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        view.findViewById(R.id.btn_membership_info).setOnClickListener(this);
        return view;
    }

    public void onClick(View v) {
        // The null checks cover taps before onAttach has set the callback; clicks from any other
        // view are ignored.
        switch (v.getId()) {
            case R.id.btn_membership_info:
                if (mCallback != null) {
                    mCallback.onClickMembershipInfo();
                }
                break;
                case R.id.btn_next:
                if (mCallback != null) {
                    mCallback.onClickReg();
                }
                break;
            default:
                break;
        }
    }
}
