package jp.evvetro.android.logger.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.logger.PPLoggerCfgManager;

/**
 * The opt-in screen that PPLogger.start opens while the app has set opt-in and the screen was not
 * answered: the user agrees, and logging starts and the screen is not shown again, or declines,
 * and logging stops and the next start opens the screen again instead of logging.
 */
public class PPLoggerOptinActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        message.setText("位置情報などの利用状況を収集します。同意しますか？");
        layout.addView(message);

        Button agree = new Button(this);
        agree.setText("同意する");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        layout.addView(agree);

        Button decline = new Button(this);
        decline.setText("同意しない");
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
        layout.addView(decline);
        setContentView(layout);
    }

    private void answer(boolean agreed) {
        PPLogger logger = PPLogger.getLogger(getApplicationContext());
        if (agreed) {
            // Shown once now, so start enables the logging.
            PPLoggerCfgManager.getManager(getApplicationContext()).setOptinDisplayFlag(PPLoggerCfgManager.KEY_OPTIN_DISPLAY_FLAG, true);
            logger.start();
        } else {
            // start logs for any stored answer but "true" or once the screen was shown, so a
            // decline stores neither: start opens the screen again.
            logger.stop();
        }
        finish();
    }
}
