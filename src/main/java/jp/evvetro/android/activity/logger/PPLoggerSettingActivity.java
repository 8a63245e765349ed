package jp.evvetro.android.activity.logger;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import jp.evvetro.android.constants.ConfigKeys;
import jp.evvetro.android.logger.PPLogger;

/**
 * The logger's settings screen (PPLogger.showSetting): logging on or off, and each data source.
 */
public class PPLoggerSettingActivity extends Activity {

    private CheckBox enable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PPLogger logger = PPLogger.getLogger(getApplicationContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        enable = new CheckBox(this);
        enable.setText("ログ収集");
        enable.setChecked(logger.getStartFlag());
        enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    logger.start();
                } else {
                    logger.stop();
                }
                // While the opt-in is unanswered, start opens its screen and logs nothing.
                button.setChecked(logger.getStartFlag());
            }
        });
        layout.addView(enable);

        for (final String key : ConfigKeys.keys) {
            CheckBox source = new CheckBox(this);
            source.setText(key);
            source.setChecked(logger.getDataSource(key));
            source.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    logger.setDataSource(key, checked);
                    // The logger keeps vl_area off without a location permission.
                    button.setChecked(logger.getDataSource(key));
                }
            });
            layout.addView(source);
        }
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The opt-in screen's answer starts or stops the logger while this screen waits.
        enable.setChecked(PPLogger.getLogger(getApplicationContext()).getStartFlag());
    }
}
