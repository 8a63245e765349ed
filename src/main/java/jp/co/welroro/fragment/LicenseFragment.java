/*
 * Shows a fixed license layout with no interaction and records a license screen event each time
 * the fragment resumes.
 */
package jp.co.welroro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welroro.R;
import jp.co.welroro.common.FirebaseLogConstants;

public class LicenseFragment extends BaseFragment {
    private static final String TAG = LicenseFragment.class.getName();
    private static final String DIALOG_TAG = "dialog";

    public static LicenseFragment newInstance() {
        return new LicenseFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_license, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendFirebaseLogEventForScreens(getActivity(), FirebaseLogConstants.EVG_LICENSE_SCREEN);
    }
}
