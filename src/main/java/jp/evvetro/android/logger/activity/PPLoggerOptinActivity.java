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
 * The opt-in screen that PPLogger.start opens once when the app has set opt-in: the user agrees,
 * and logging starts, or declines, and it stays off. Either way the screen is not shown again.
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
        logger.setOptin(agreed);
        PPLoggerCfgManager.getManager(getApplicationContext()).setOptinDisplayFlag(PPLoggerCfgManager.KEY_OPTIN_DISPLAY_FLAG, true);
        if (agreed) {
            // Shown once now, so start enables the logging.
            logger.start();
        }
        finish();
    }
}
