/*
 * Shows the third coupon-tutorial page. Its next and close buttons forward taps to the parent
 * fragment through CouponTutorialEventListener and then stop accepting clicks. The callback is
 * resolved once in onAttach, and each onResume logs a screen view event.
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

public class CouponTutorialFragmentC extends BaseFragment implements View.OnClickListener {
    private Button mBtnNext;
    private ImageButton mBtnClose;

    private CouponTutorialEventListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is the parent fragment, not the hosting activity. Casting a null parent
            // yields null without an exception, which is why onClick checks mCallback before using
            // it.
            mCallback = (CouponTutorialEventListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CouponTutorialEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon_tutorial_c, container, false);
        mBtnNext = rootView.findViewById(R.id.btn_next);
        mBtnClose = rootView.findViewById(R.id.close_button);
        mBtnNext.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            if (mCallback != null) {
                mCallback.onClickNext();
                // Turning off clicks after the first forwarded tap keeps a quick second tap from
                // calling onClickNext again.
                mBtnNext.setClickable(false);
            }
        } else if (v.getId() == R.id.close_button) {
            if (mCallback != null) {
                mCallback.onClickClose();
                // Same guard for close, so onClickClose is forwarded at most once per view.
                mBtnClose.setClickable(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this page logs the view again.
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_COUPON_TUTORIAL_SCREEN_THREE);
    }
}
