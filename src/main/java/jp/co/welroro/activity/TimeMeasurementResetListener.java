/*
 * Dialog click listener that clears MainActivity's time-measurement start date and dialog
 * reference, so getPastTimeString returns null until setStartDate runs again.
 */
package jp.co.welroro.activity;

import android.content.DialogInterface;

/**
 * 時間計測ボタンクリック時のリスナー
 */
class TimeMeasurementResetListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    TimeMeasurementResetListener( final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        activity.mStartDate = null;
        activity.mTimeMeasurementDialog = null;

    }
}
