/*
 * Fifth tutorial page. Its next button asks the host to start registration and its membership-info
 * button asks for membership information, both through the TutorialEventListener captured in
 * onAttach. After the first forwarded tap the next button stops responding until enableNextBtn is
 * called. Each resume logs the fifth-screen event.
 */
package jp.co.welroro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.listener.TutorialEventListener;

/**
 * This class is to show E page in the tutorial slider
 */
public class TutorialFragmentE extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity, checked in onAttach to implement TutorialEventListener.
     */
    private TutorialEventListener mCallback;
    private Button mBtnNext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (TutorialEventListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString()
                    + " must implement TutorialEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_e, container, false);
        mBtnNext = rootView.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        // Both buttons use this fragment as listener; onClick tells them apart by id.
        rootView.findViewById(R.id.btn_membership_info).setOnClickListener(this);
        return rootView;
    }

    /**
     * Undoes the lock onClick puts on the next button. It needs onCreateView to have run first, or
     * mBtnNext is still null.
     */
    public void enableNextBtn() {
        mBtnNext.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (mCallback != null) {
                    mCallback.onClickReg();
                    // The lock comes after the callback, so the host runs before the button stops
                    // taking taps.
                    mBtnNext.setClickable(false);
                }
                break;

            case R.id.btn_membership_info:
                if (mCallback != null) {
                    mCallback.onClickMembershipInfo();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume with the fifth-screen constant.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_TUTORIAL_SCREEN_FIVE);
    }
}
