/*
 * First tutorial page. Its next button asks the host to start registration and its membership-info
 * button asks the host for membership information, both through the TutorialEventListener captured
 * in onAttach. Each resume sends this page's screen event.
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
 * This class is to show A page in the tutorial slider
 */
public class TutorialFragmentA extends BaseFragment implements View.OnClickListener {
    /**
     * Host activity, which onAttach requires to implement TutorialEventListener.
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
        View rootView = inflater.inflate(R.layout.fragment_tutorial_a, container, false);
        mBtnNext = rootView.findViewById(R.id.btn_next);
        // The fragment handles both buttons itself and tells them apart by id in onClick.
        mBtnNext.setOnClickListener(this);
        rootView.findViewById(R.id.btn_membership_info).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (mCallback != null) {
                    mCallback.onClickReg();
                    // Stops a second tap from repeating the registration request. Nothing in this
                    // class makes the button clickable again; only a fresh view from onCreateView
                    // does.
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
        // Sent on every resume, including a return to this page.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_TUTORIAL_SCREEN_ONE);
    }
}
