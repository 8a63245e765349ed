/*
 * Second tutorial page, laid out from its own layout but wired like the first. Its next button
 * asks the host to begin registration, and its membership-info button asks for membership
 * information, both through the TutorialEventListener that onAttach captures. Each resume logs
 * this page's screen event.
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
 * This class is to show B page in the tutorial slider
 */

public class TutorialFragmentB extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach; attaching to a host without the interface throws instead.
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
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_b, container, false);
        mBtnNext = rootView.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        // The membership button needs no field because onClick identifies it only by id.
        rootView.findViewById(R.id.btn_membership_info).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (mCallback != null) {
                    mCallback.onClickReg();
                    // Registration is requested once per view, because the button then ignores
                    // taps. Nothing here turns clicking back on.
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
        // Uses the second-screen constant, so each page logs its own view.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_TUTORIAL_SCREEN_TWO);
    }
}
