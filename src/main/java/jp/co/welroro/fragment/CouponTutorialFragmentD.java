/*
 * Shows the fourth and last coupon-tutorial page, which has only a close button. A tap forwards
 * onClickClose to the parent fragment resolved in onAttach and then disables the button. Each
 * onResume logs a screen view event.
 */
package jp.co.welroro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.listener.CouponTutorialEventListener;

public class CouponTutorialFragmentD extends BaseFragment implements View.OnClickListener {
    private ImageButton mBtnClose;

    private CouponTutorialEventListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A null parent fragment casts to null without an exception, leaving mCallback null so
            // taps are ignored.
            mCallback = (CouponTutorialEventListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CouponTutorialEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon_tutorial_d, container, false);
        mBtnClose = rootView.findViewById(R.id.close_button);
        mBtnClose.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_button) {
            if (mCallback != null) {
                mCallback.onClickClose();
                // Disabling the button after the first forwarded tap stops repeated close
                // callbacks.
                mBtnClose.setClickable(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on each resume, not only on first display.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_COUPON_TUTORIAL_SCREEN_FOUR);
    }
}
