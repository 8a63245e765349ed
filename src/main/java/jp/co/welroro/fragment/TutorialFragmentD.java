/*
 * Fourth tutorial page, with next and membership-info buttons that forward to the host's
 * TutorialEventListener like the other pages. When the page becomes visible while resumed, it also
 * asks for fine and coarse location if either is missing. The answer comes back to
 * onRequestPermissionsResult under the request code declared here. That method only logs a grant
 * and does nothing on a denial. Each resume sends the fourth-screen event.
 */
package jp.co.welroro.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.listener.TutorialEventListener;

/**
 * This class is to show D page in the tutorial slider
 */

public class TutorialFragmentD extends BaseFragment implements View.OnClickListener {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the two
     * uses must stay equal.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Captured in onAttach; a host that lacks the interface makes onAttach throw.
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
        View rootView = inflater.inflate(R.layout.fragment_tutorial_d, container, false);
        mBtnNext = rootView.findViewById(R.id.btn_next);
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
                    // Locks the button after the first forwarded tap, so registration is not
                    // requested twice from one view.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only results for this fragment's own location request are handled; other codes fall
            // through and are ignored.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only grantResults[0] is read, which is the fine location answer because it
                    // comes first in the requested array. A denial or an empty array logs nothing.
                    Log.e("TEST_LOCATION", "Permission granted");
                }
            }
        }
    }

    /**
     * The visibility hint can arrive while the fragment isn't resumed. In that case no request is
     * made here, and onResume does not ask either.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Ask for location access once the page is shown to the user
        if (isVisibleToUser && isResumed()) {
            // Either permission being missing triggers a request for both. So a user who has
            // granted only coarse location is asked again.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Calling the fragment's own requestPermissions, not the activity's, routes the
                // result to this fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume with the fourth-screen constant.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_TUTORIAL_SCREEN_FOUR);
    }
}
