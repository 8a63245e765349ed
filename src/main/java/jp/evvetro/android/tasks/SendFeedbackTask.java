package jp.evvetro.android.tasks;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.BatchAlarmSetter;
import jp.evvetro.android.obfuscated.statistics.RequestSender;

/**
 * Sends the stored logs every send_log_interval (the feedback batch).
 */
public class SendFeedbackTask extends BaseTask implements Serializable {

    private static final long serialVersionUID = 2285314946350218417L;

    /** The log types kept in the send log store (visit and user logs, notice impressions) and the error logs. */
    private static final String[] LOG_TYPES = {"ibeacon_act", "IMP", PpSendLogsTask.ERROR_LOG_TYPE};

    @Override
    public int execute(final Context context) {
        BatchAlarmSetter.setBatchLastRunTime(context, "batch.feedback", new Date().getTime());
        if (AppStateUtil.isStopped(context)) {
            return 0;
        }
        for (String logType : LOG_TYPES) {
            RequestSender.getInstance(context).sendRequest(logType);
        }
        return 0;
    }

    @Override
    public long getInterval(Context context) {
        return AppConfigPrefs.getSendLogInterval(context);
    }

    @Override
    public String getTaskName() {
        return "prepare.send.feedback.task";
    }
}
