package jp.co.welroro.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.welroro.service.ConnectionReceiver;
import jp.co.welroro.util.FirebaseAnalyticsLog;

/**
 * Base for the app's activities. While in the foreground it hears connectivity changes through a
 * ConnectionReceiver and reports them to onConnect / onDisconnect.
 */
public class BaseActivity extends AppCompatActivity implements ConnectionReceiver.Observer {

    private ConnectionReceiver mConnectionReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        mConnectionReceiver = new ConnectionReceiver(this);
        registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mConnectionReceiver != null) {
            unregisterReceiver(mConnectionReceiver);
            mConnectionReceiver = null;
        }
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
    }

    public void sendFirebaseLogEventForButtons(Activity activity, String buttonName) {
        FirebaseAnalyticsLog.getInstance().sendButtonClickLogEvent(activity, buttonName);
    }
}
