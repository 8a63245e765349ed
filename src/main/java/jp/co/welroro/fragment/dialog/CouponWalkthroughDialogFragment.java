package jp.co.welroro.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.welroro.R;
import jp.co.welroro.fragment.CouponTutorialFragmentA;
import jp.co.welroro.fragment.CouponTutorialFragmentB;
import jp.co.welroro.fragment.CouponTutorialFragmentC;
import jp.co.welroro.fragment.CouponTutorialFragmentD;
import jp.co.welroro.listener.CouponTutorialEventListener;

/**
 * The coupon walkthrough: shows the coupon tutorial pages A to D one after the other. Next goes to
 * the following page, close ends the walkthrough.
 */
public class CouponWalkthroughDialogFragment extends DialogFragment implements CouponTutorialEventListener {

    private static final String KEY_PAGE = "page";
    private int mPage;

    public static CouponWalkthroughDialogFragment newInstance() {
        return new CouponWalkthroughDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_coupon_walkthrough, container, false);
        if (savedInstanceState == null) {
            showPage(0);
        } else {
            mPage = savedInstanceState.getInt(KEY_PAGE);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGE, mPage);
    }

    private void showPage(int page) {
        mPage = page;
        Fragment fragment;
        switch (page) {
            case 0:
                fragment = new CouponTutorialFragmentA();
                break;
            case 1:
                fragment = new CouponTutorialFragmentB();
                break;
            case 2:
                fragment = new CouponTutorialFragmentC();
                break;
            default:
                fragment = new CouponTutorialFragmentD();
                break;
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.coupon_tutorial_container, fragment)
                .commit();
    }

    @Override
    public void onClickNext() {
        showPage(mPage + 1);
    }

    @Override
    public void onClickClose() {
        dismiss();
    }
}
