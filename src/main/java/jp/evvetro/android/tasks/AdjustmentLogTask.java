/*
 * Schedules and sends adjustment logs, reading the stored job list back from AdjustmentLogQuery on
 * every call. scheduleAdjustmentLog reuses the send time of a job already stored for the same log
 * type, or picks a new time and hands it to ScheduleManager. sendPendingAdjustmentLogs later walks
 * the same list: it sends and cancels each overdue job and registers the rest again. One instance
 * holds the context, and LOCK serialises instance creation and scheduling.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.os.Build;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import jp.evvetro.android.obfuscated.prefs.AdjustmentLogQuery;
import jp.evvetro.android.obfuscated.prefs.AdjustmentLogScheduler;
import jp.evvetro.android.obfuscated.statistics.AdjustmentJob;
import jp.evvetro.android.obfuscated.statistics.RequestSender;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.schedule.ScheduleManager;

public final class AdjustmentLogTask {
    /**
     * Guards both singleton creation and the read-then-schedule sequence in scheduleAdjustmentLog,
     * so two callers cannot both find no job for a type and each schedule one.
     */
    private static final Object LOCK = new Object();
    private static AdjustmentLogTask instance;
    private Context context;

    private AdjustmentLogTask(Context context) {
        this.context = context;
    }

    /**
     * The first call fixes the stored context; contexts passed on later calls are ignored.
     */
    public static synchronized AdjustmentLogTask getInstance(Context context) {
        AdjustmentLogTask adjustmentLogTask;
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AdjustmentLogTask(context);
            }
            adjustmentLogTask = instance;
        }
        return adjustmentLogTask;
    }

    /**
     * Does nothing below API level 21.
     */
    public final void sendPendingAdjustmentLogs() {
        if (Build.VERSION.SDK_INT >= 21) {
            List jobs = AdjustmentLogQuery.queryAllJobs(this.context);
            // Taken once before the loop, so every job is compared against the same instant.
            long currentTimeMillis = System.currentTimeMillis();
            Iterator it = jobs.iterator();
            while (it.hasNext()) {
                AdjustmentJob job = (AdjustmentJob) it.next();
                int jobId = job.getJobId();
                long sendTime = job.getSendTime();
                String logType = job.getLogType();
                new StringBuilder("##### [confirmSendAdjustmentLog] jobId:").append(jobId).append(", 送信時間:").append(sendTime).append(", ログ種別:").append(logType);
                // A job whose send time is still ahead is not sent; it is handed back to
                // ScheduleManager with its original time.
                if (currentTimeMillis > sendTime) {
                    String result = RequestSender.getInstance(this.context).sendRequest(logType);
                    new StringBuilder("##### [confirmSendAdjustmentLog] jobId:").append(jobId).append(" 送信時間時間が過ぎているので送信 [結果]:").append(result);
                    // Cancels after sending, whatever the result string says.
                    ScheduleManager.getInstance(this.context).cancelJobAndState(jobId);
                } else {
                    ScheduleManager.getInstance(this.context).scheduleSendLogJob(logType, sendTime);
                }
            }
        }
    }

    /**
     * Returns true when a send time was reused or newly scheduled, and false when there is no
     * context or any step throws.
     */
    public final boolean scheduleAdjustmentLog(String logType, long logTime, String detail) {
        if (this.context == null) {
            return false;
        }
        synchronized (LOCK) {
            try {
                List jobs = AdjustmentLogQuery.queryAllJobs(this.context);
                boolean found = false;
                long sendTime = 0;
                // Reuse the send time of an already scheduled job of the same log type.
                Iterator it = jobs.iterator();
                while (it.hasNext()) {
                    AdjustmentJob job = (AdjustmentJob) it.next();
                    if (job.getLogType().equals(logType)) {
                        sendTime = job.getSendTime();
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    long delaySeconds;
                    // A null log type is scheduled a fixed hour ahead (Calendar field 10 is HOUR).
                    if (logType == null) {
                        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                        calendar.add(10, 1);
                        sendTime = calendar.getTimeInMillis();
                    } else {
                        // nextInt(1801) yields 0 to 1800 seconds, so a new job lands up to 30
                        // minutes from now; for example, 600 gives now plus 10 minutes (Calendar
                        // field 13 is SECOND).
                        delaySeconds = (long) new Random().nextInt(1801);
                        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                        calendar.add(13, (int) delaySeconds);
                        sendTime = calendar.getTimeInMillis();
                    }
                    ScheduleManager.getInstance(this.context).scheduleSendLogJob(logType, sendTime);
                }
                // Only with the develop flag set is the log also passed to AdjustmentLogScheduler,
                // using the reused or newly picked send time.
                if (AppMetaFlags.isSdkDevelop(this.context)) {
                    AdjustmentLogScheduler.schedule(this.context, sendTime, logType, logTime, detail);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
