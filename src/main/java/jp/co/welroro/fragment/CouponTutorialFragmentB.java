/*
 * Second tutorial page for coupons. Its Next and Close buttons forward taps to the parent fragment
 * through CouponTutorialEventListener, and each resume logs the second tutorial screen event.
 */
package jp.co.welroro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.listener.CouponTutorialEventListener;

public class CouponTutorialFragmentB extends BaseFragment implements View.OnClickListener {

    private CouponTutorialEventListener mCallback;
    private Button mBtnNext;
    private ImageButton mBtnClose;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is the parent fragment, not the activity. A parent that does not
            // implement it fails here, while a null parent casts to null and taps then do nothing.
            mCallback = (CouponTutorialEventListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CouponTutorialEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_tutorial_b, container, false);
        mBtnNext = view.findViewById(R.id.btn_next);
        mBtnClose = view.findViewById(R.id.close_button);
        mBtnNext.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            if (mCallback != null) {
                mCallback.onClickNext();
                // After the first successful tap, the button stops taking clicks, so the parent
                // gets one Next call from this page.
                mBtnNext.setClickable(false);
            }
        } else if (v.getId() == R.id.close_button) {
            if (mCallback != null) {
                mCallback.onClickClose();
                mBtnClose.setClickable(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_COUPON_TUTORIAL_SCREEN_TWO);
    }
}
