/*
 * Keeps the hosting Activity in mActivity when the fragment is attached. Toasts and progress
 * display are routed to that activity, and screen and button events are sent through
 * FirebaseAnalyticsLog. The toast and progress helpers do nothing while mActivity is null.
 */
package jp.co.welroro.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.activity.TutorialActivity;
import jp.co.welroro.util.AppUtil;
import jp.co.welroro.util.FirebaseAnalyticsLog;

public class BaseFragment extends Fragment {
    /**
     * Set on attach and never cleared in this class, so it keeps the last activity that was
     * attached.
     */
    protected Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        onAttachContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Returning here keeps mActivity from being assigned a second time when both overloads
        // run.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }

        // From API level 23 on, onAttach(Context) takes care of this
        onAttachContext(activity);
    }

    private void onAttachContext(Context context) {
        // Only an Activity context is kept; any other context leaves mActivity unchanged.
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    public void showToast(String message) {
        if (mActivity != null) {
            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastLong(String message) {
        if (mActivity != null) {
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each fragment shown in MainActivity, except HomeFragment, passes brightness 0.0F to
        // AppUtil when it resumes; other hosts are left alone.
        if(mActivity instanceof MainActivity && !(this instanceof HomeFragment)){
            AppUtil.setBrightness(mActivity, 0.0F);
        }
    }



    public void showProgress() {
        // Calls whichever of the two host activity types is attached; with any other host, or
        // none, this and the other progress methods do nothing.
        if (mActivity != null && mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).showProgress();
        } else if (mActivity != null && mActivity instanceof TutorialActivity) {
            ((TutorialActivity) mActivity).showProgress();
        }
    }

    public void dismissProgress() {
        if (mActivity != null && mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).dismissProgress();
        } else if (mActivity != null && mActivity instanceof TutorialActivity) {
            ((TutorialActivity) mActivity).dismissProgress();
        }
    }

    public void showProgress(long delay) {
        if (mActivity != null && mActivity instanceof MainActivity) {
            ((MainActivity) mActivity).showProgress(delay);
        } else if (mActivity != null && mActivity instanceof TutorialActivity) {
            ((TutorialActivity) mActivity).showProgress(delay);
        }
    }

    public void sendFirebaseLogEventForScreens(Activity activity,String screenName){
        FirebaseAnalyticsLog.getInstance().sendScreenViewLogEvent(activity,screenName);
    }

    public void sendFirebaseLogEventForButtons(Activity activity,String buttonName){
        FirebaseAnalyticsLog.getInstance().sendButtonClickLogEvent(activity,buttonName);
    }
}
