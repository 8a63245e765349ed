/*
 * Shows and edits a user's push notification preferences as on/off seek bars, kept in sync with a
 * server through the Retrofit Api client. Each onResume fetches the settings with
 * acquireNotificationSettings. On success the result is stored in mNotificationSettings,
 * showNotificationSettings moves the four notification bars, and updateLocation sets the location
 * bar from the fine-location permission before posting the whole settings object back with
 * updateNotificationSettings. When the user drags one of the four bars, onProgressChanged snaps it
 * to on or off, writes that into mNotificationSettings and posts again. The location bar cannot be
 * dragged; touching it opens a dialog about changing the location permission.
 */
package jp.co.welroro.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.client.Api;
import jp.co.welroro.client.ApiClient;
import jp.co.welroro.common.FirebaseLogConstants;
import jp.co.welroro.common.MyApplication;
import jp.co.welroro.data.dao.UserDao;
import jp.co.welroro.data.dto.ApiDto;
import jp.co.welroro.data.dto.NotificationSettingsDto;
import jp.co.welroro.data.model.entity.NotificationSettings;
import jp.co.welroro.data.model.entity.User;
import jp.co.welroro.fragment.dialog.ChangeLocationPermissionDialogFragment;
import jp.co.welroro.util.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the shared change listener for the coupon, news, flyer and lottery bars. The location
 * bar is not registered with it, so that bar only changes through updateLocation.
 */
public class NotificationSettingsFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Tag under which the location-permission dialog is shown through the activity's fragment
     * manager.
     */
    private static final String LOCATION_SETTINGS_CHANGE_ALERT = "location_settings_change_alert";

    private static final String TAG = NotificationSettingsFragment.class.getName();
    /**
     * Loaded in acquireNotificationSettings and read again in updateNotificationSettings for the
     * UUID, so an update only works after a fetch has run.
     */
    private User user;
    private Api api = ApiClient.getInstance();

    /**
     * Stays null until a fetch returns SUCCESS with a result. Until then onProgressChanged only
     * moves the bar, and updateNotificationSettings must not be called.
     */
    private NotificationSettings mNotificationSettings = null;

    private AppCompatSeekBar mCouponSeekbar;
    private AppCompatSeekBar mNewsSeekbar;
    private AppCompatSeekBar mFlyerSeekbar;
    private AppCompatSeekBar mLotterySeekbar;
    private AppCompatSeekBar mLocationSeekbar;

    /**
     * Seek bar positions used as the two ends of each switch. onProgressChanged treats any
     * progress below 3 as off and moves it to 1.
     */
    private static final int NOTIFICATION_ON = 3;
    private static final int NOTIFICATION_OFF = 1;

    /**
     * Whether location change events may be logged; false until the first location update
     */
    private boolean isEventSent = false;

    public static NotificationSettingsFragment newInstance() {
        return new NotificationSettingsFragment();
    }

    /**
     * Checks fine location only. Coarse location is not consulted here, although
     * changeLocationPermission requests both.
     */
    public static boolean checkPermission(Activity activity) {
        int result = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        MainActivity activity = (MainActivity) getActivity();
        // Records the moment the screen is entered on the hosting MainActivity, which is why the
        // activity is cast to that type.
        activity.setStartDate(new Date());
        activity.setSupportActionBar(getResources().getString(R.string.title_fragment_notification_settings));
        View view = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        // A restored fragment has already shown the location state once, so location on/off
        // changes found after recreation are logged straight away.
        if (savedInstanceState != null){
            isEventSent = true;
        }
        initUi(view);
        return view;
    }

    //--------------------------------------------------------------------------------------------//
    // Private Methods
    //--------------------------------------------------------------------------------------------//

    private void initUi(View view) {
        mCouponSeekbar = view.findViewById(R.id.seekBar_coupon);
        mNewsSeekbar = view.findViewById(R.id.seekBar_news);
        mFlyerSeekbar = view.findViewById(R.id.seekBar_flyer);
        mLotterySeekbar = view.findViewById(R.id.seekBar_lottery);
        mLocationSeekbar = view.findViewById(R.id.seekBar_location);

        // Only these four bars report progress changes. The location bar gets a touch listener
        // instead.
        mCouponSeekbar.setOnSeekBarChangeListener(this);
        mNewsSeekbar.setOnSeekBarChangeListener(this);
        mFlyerSeekbar.setOnSeekBarChangeListener(this);
        mLotterySeekbar.setOnSeekBarChangeListener(this);

        // Returning true consumes every touch event, so the bar never follows the finger. Only
        // ACTION_DOWN has an effect, and it opens the permission dialog.
        mLocationSeekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showAlertDialog();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on every resume, so the location bar picks up a permission the user changed in
        // system settings while away.
        acquireNotificationSettings();
        sendFirebaseLogEventForScreens(getActivity(),FirebaseLogConstants.EVG_APPLICATION_SETTING_SCREEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fetches the settings for the stored user's UUID. The request body comes from
     * NotificationSettings.getInstance(), not from mNotificationSettings.
     */
    public void acquireNotificationSettings() {
        // ネットワーク状態確認
        AppUtil.showInternetStatus();

        // ユーザー情報読み込み
        user = UserDao.getInstance().load(getActivity());

        // NotificationSettingsのインスタンス生成
        NotificationSettings notificationSettings = NotificationSettings.getInstance();

        // UUIDセット
        notificationSettings.setUuid(user.getUuid());

        // プログレスバー表示
        showProgress();

        // The call is asynchronous. The progress indicator shown above is dismissed in either
        // callback.
        Call<NotificationSettingsDto> call = api.acquireNotificationSettings(notificationSettings);

        call.enqueue(new Callback<NotificationSettingsDto>() {

            @Override
            public void onResponse(Call<NotificationSettingsDto> call, Response<NotificationSettingsDto> response) {
                // The progress is dismissed before the activity check so that it is not left
                // showing. The rest is skipped if the fragment has been detached in the meantime.
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    NotificationSettingsDto notificationSettingsDto = response.body();
                    MainActivity activity = (MainActivity) getActivity();
                    // Only these three statuses are handled; any other status leaves the screen
                    // unchanged.
                    switch (ApiDto.Status.toStatus(notificationSettingsDto.getStatus())) {
                        case SUCCESS:
                            // A SUCCESS without a result keeps the previous settings and leaves
                            // the bars as they are.
                            if (notificationSettingsDto.getResult() != null) {
                                mNotificationSettings = notificationSettingsDto.getResult();
                                showNotificationSettings();
                            }
                            break;
                        case REQUEST_ERR:
                            showToast(getString(R.string.error_message) + notificationSettingsDto.getMessage());
                            AppUtil.showInternetStatus();
                            break;
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            // An authentication error logs the user out through the hosting
                            // MainActivity.
                            activity.logOut();
                            break;
                    }
                } else {
                    // A non-2xx HTTP response is logged with its code and shown as the generic
                    // error message.
                    Log.d(TAG, "error_code:" + response.code());
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<NotificationSettingsDto> call, Throwable t) {
                dismissProgress();
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }
                if (getActivity() == null) {
                    return;
                }
                // Failures are told apart by exception type: a refused connection, a timeout
                // (either TimeoutException or SocketTimeoutException), or anything else, which
                // gets the generic message plus a network status check.
                if (t instanceof java.net.ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (t instanceof java.util.concurrent.TimeoutException || t instanceof SocketTimeoutException) {
                    showToast(getString(R.string.timeout_error_message));
                } else {

                    if (t instanceof HttpException) {
                        HttpException exception = (HttpException) t;
                        exception.response();
                    }

                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });
    }

    /**
     * Posts the whole mNotificationSettings object, not just the field that changed. Callers are
     * updateLocation after each successful fetch and onProgressChanged after a user toggle.
     */
    public void updateNotificationSettings() {
        // ネットワーク状態確認
        AppUtil.showInternetStatus();

        // プログレスバー表示
        showProgress();

        // UUIDセット
        mNotificationSettings.setUuid(user.getUuid());

        // Each toggle sends its own request; nothing here cancels or merges requests that are
        // still running.
        Call<NotificationSettingsDto> call = api.updateNotificationSettings(mNotificationSettings);

        call.enqueue(new Callback<NotificationSettingsDto>() {
            @Override
            public void onResponse(Call<NotificationSettingsDto> call, Response<NotificationSettingsDto> response) {
                dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    NotificationSettingsDto notificationSettingsDto = response.body();
                    MainActivity activity = (MainActivity) getActivity();
                    switch (ApiDto.Status.toStatus(notificationSettingsDto.getStatus())) {
                        // The bars already show the new state, so a successful save needs no
                        // further UI work.
                        case SUCCESS:
                            // 更新成功
                            break;
                        case REQUEST_ERR:
                            showToast(getString(R.string.error_message) + notificationSettingsDto.getMessage());
                            AppUtil.showInternetStatus();
                            break;
                        case AUTH_ERR:
                            showToast(getString(R.string.msgi02000002_e));
                            activity.logOut();
                            break;
                    }
                } else {
                    Log.d(TAG, "error_code:" + response.code());
                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }

            @Override
            public void onFailure(Call<NotificationSettingsDto> call, Throwable t) {

                dismissProgress();
                if (t.getMessage() != null) {
                    Log.d(TAG, t.getMessage());
                }
                if (getActivity() == null) {
                    return;
                }
                if (t instanceof java.net.ConnectException) {
                    showToast(getString(R.string.msgi00000008_w));
                } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
                    showToast(getString(R.string.timeout_error_message));
                } else {

                    if (t instanceof HttpException) {
                        HttpException exception = (HttpException) t;
                        exception.response();
                    }

                    showToast(getString(R.string.error_message));
                    AppUtil.showInternetStatus();
                }
            }
        });
    }

    /**
     * Maps the server flags to bar positions: 1 means on (progress 3) and any other value means
     * off (progress 1). These setProgress calls report fromUser false to onProgressChanged, so
     * they do not trigger saves of their own.
     */
    private void showNotificationSettings() {

        if (mNotificationSettings.getRecieveCouponPush() == 1) {
            mCouponSeekbar.setProgress(NOTIFICATION_ON);
        } else {
            mCouponSeekbar.setProgress(NOTIFICATION_OFF);
        }

        if (mNotificationSettings.getRecieveNoticePush() == 1) {
            mNewsSeekbar.setProgress(NOTIFICATION_ON);
        } else {
            mNewsSeekbar.setProgress(NOTIFICATION_OFF);
        }

        if (mNotificationSettings.getRecieveFlyerPush() == 1) {
            mFlyerSeekbar.setProgress(NOTIFICATION_ON);
        } else {
            mFlyerSeekbar.setProgress(NOTIFICATION_OFF);
        }

        if (mNotificationSettings.getRecieveLotteryPush() == 1) {
            mLotterySeekbar.setProgress(NOTIFICATION_ON);
        } else {
            mLotterySeekbar.setProgress(NOTIFICATION_OFF);
        }

        // The location state is set last, and updateLocation also sends the update request.
        updateLocation();
    }

    /**
     * The location switch reflects the device's fine-location permission, not the value returned
     * by the server. The permission state is written into mNotificationSettings so the server
     * receives it.
     */
    private void updateLocation() {

        if (getActivity() != null) {
            if (checkPermission(getActivity())) {
                // Logs an ON event only when the bar was not already on, meaning the permission
                // was granted since the bar was last set. The first call after creation never logs
                // because isEventSent is still false.
                if (isEventSent && mLocationSeekbar.getProgress() != NOTIFICATION_ON) {
                    sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2301_LOCATION_NOTIFICATION_ON_BUTTON);
                }
                // 1 and 0 are used for the position state here, the same encoding as the push
                // flags.
                mNotificationSettings.setPositionInfoState(1);
                mLocationSeekbar.setProgress(NOTIFICATION_ON);
                mLocationSeekbar.setThumb(getResources().getDrawable(R.drawable.notification_seek_thumb));
            } else {
                if (isEventSent && mLocationSeekbar.getProgress() != NOTIFICATION_OFF) {
                    sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2301_LOCATION_NOTIFICATION_OFF_BUTTON);
                }
                mNotificationSettings.setPositionInfoState(0);
                mLocationSeekbar.setProgress(NOTIFICATION_OFF);
                mLocationSeekbar.setThumb(getResources().getDrawable(R.drawable.notification_seek_thumb_on));
            }

            // Set only after the first run, so the initial sync just sets up the bar and only
            // later real changes are logged.
            isEventSent = true;
        }


        // Runs even when the activity is gone. It relies on user and mNotificationSettings, both
        // set by the successful fetch that led here.
        updateNotificationSettings();
    }

    //--------------------------------------------------------------------------------------------//
    // Listener
    //--------------------------------------------------------------------------------------------//
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Works out the snapped state and thumb first, then saves the change only when the user
        // moved the bar.
        int onOffState;

        Drawable thumb = getResources().getDrawable(R.drawable.notification_seek_thumb);

        // Example: a drag that stops at 2 gives onOffState 0, and the bar snaps to 1. A drag to 3
        // or above snaps to 3 with onOffState 1.
        if (progress < NOTIFICATION_ON) {
            onOffState = 0;
            // Any callback caused by this setProgress reports fromUser false, so it can only
            // re-snap the bar and never starts a second save.
            seekBar.setProgress(NOTIFICATION_OFF);
            thumb = getResources().getDrawable(R.drawable.notification_seek_thumb_on);
        } else {
            onOffState = 1;
            seekBar.setProgress(NOTIFICATION_ON);
        }

        seekBar.setThumb(thumb);

        // Moves from showNotificationSettings and drags made before the first successful fetch are
        // not logged or saved.
        if (fromUser && mNotificationSettings != null) {
            switch (seekBar.getId()) {
                case R.id.seekBar_coupon:
                    if (onOffState == 1) {
                        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2301_COUPON_NOTIFICATION_ON_BUTTON);
                    } else {
                        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2301_COUPON_NOTIFICATION_OFF_BUTTON);
                    }
                    mNotificationSettings.setRecieveCouponPush(onOffState);
                    break;
                case R.id.seekBar_news:
                    if (onOffState == 1) {
                        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2301_NEWS_NOTIFICATION_ON_BUTTON);
                    } else {
                        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2301_NEWS_NOTIFICATION_OFF_BUTTON);
                    }
                    mNotificationSettings.setRecieveNoticePush(onOffState);
                    break;
                case R.id.seekBar_flyer:
                    if (onOffState == 1) {
                        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2301_FLYER_NOTIFICATION_ON_BUTTON);
                    } else {
                        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2301_FLYER_NOTIFICATION_OFF_BUTTON);
                    }
                    mNotificationSettings.setRecieveFlyerPush(onOffState);
                    break;
                case R.id.seekBar_lottery:
                    if (onOffState == 1) {
                        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2301_LOTTERY_NOTIFICATION_ON_BUTTON);
                    } else {
                        sendFirebaseLogEventForButtons(getActivity(), FirebaseLogConstants.EVG_2301_LOTTERY_NOTIFICATION_OFF_BUTTON);
                    }
                    mNotificationSettings.setRecieveLotteryPush(onOffState);
                    break;
                default:
                    break;
            }
            // Sends the request for any of the four bars; the bar's id picks which flag is written
            // and which analytics event is sent.
            updateNotificationSettings();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 99 matches the one passed to requestPermissions in
        // changeLocationPermission. The result is only logged; the location bar is next updated on
        // the following fetch.
        switch (requestCode) {
            case 99:    {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("TEST_LOCATION", "Permission granted");
                } else {
                    Log.e("TEST_LOCATION", "Permission not granted");
                }
                return;
            }
        }
    }

    //--------------------------------------------------------------------------------------------//
    // Android6.0以上の動的パーミッションに対応する
    //--------------------------------------------------------------------------------------------//
    @TargetApi(23)
    private void changeLocationPermission() {
        // Asks for both location permissions together if either one is missing. Nothing is done
        // when both are already granted.
        if (ContextCompat.checkSelfPermission(MyApplication.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(MyApplication.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // パーミッションを許可していない場合はもう一度要求
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 99);
        }
    }

    //--------------------------------------------------------------------------------------------//
    // Location change.
    //--------------------------------------------------------------------------------------------//
    private void showAlertDialog() {
        // Touches can still arrive while the fragment is detaching, so there is no fragment
        // manager to show the dialog with.
        if (getActivity()==null){
            return;
        }
        String title = getString(R.string.dialog_title_location_settings_change);
        String message = getString(R.string.dialog_message_location_settings_change);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The dialog runs on the activity's fragment manager under LOCATION_SETTINGS_CHANGE_ALERT.
        // Its outcome comes back to this screen only through the fetch made on the next onResume.
        ChangeLocationPermissionDialogFragment.newInstance(title, message).show(fragmentManager, LOCATION_SETTINGS_CHANGE_ALERT);
    }
}
