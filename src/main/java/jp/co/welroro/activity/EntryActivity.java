/*
 * Starts a new app session and at once hands off to the next screen. It goes to TutorialActivity
 * when the launch is not a view action and TutorialDao's isShown check passes, and otherwise to
 * MainActivity, carrying over the incoming action, data and extras.
 */
package jp.co.welroro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.welroro.data.dao.TutorialDao;
import jp.co.welroro.notification.nifty.INiftyCloud;
import jp.co.welroro.notification.nifty.NiftyCloud;
import jp.co.welroro.util.FirebaseAnalyticsLog;

/**
 * A dummy activity to react to deep links
 */
public class EntryActivity extends Activity {

    private INiftyCloud mNCMB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalyticsLog.getInstance().sendNewAppSessionStartedLogEvent(this);
        Intent startActivityIntent1 = new Intent();
        Class nextActivity = MainActivity.class;
        // A view action, as a deep link uses, always goes to MainActivity whatever the tutorial
        // state.
        if (!Intent.ACTION_VIEW.equals(getIntent().getAction())
                && TutorialDao.getInstance().isShown(getApplicationContext())) {
            nextActivity = TutorialActivity.class;
        }
        startActivityIntent1.setClass(getApplicationContext(), nextActivity);
        startActivityIntent1.setAction(getIntent().getAction());
        startActivityIntent1.setData(getIntent().getData());
        startActivityIntent1.putExtras(getIntent());
        startActivity(startActivityIntent1);
        finish();
        // finish() only schedules closing, so this setup still runs on every launch.
        mNCMB = new NiftyCloud();
        mNCMB.initialize(getApplicationContext());
    }

}
