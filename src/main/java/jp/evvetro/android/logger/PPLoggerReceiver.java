/*
 * BroadcastReceiver that ignores every broadcast unless the "logger_enable" sys value is true,
 * logging any failure to read it. Boot, package replacement and time or time-zone changes set an
 * alarm two minutes ahead. The logger's own action runs on a background thread that, depending on
 * API level and the "job_check_alarm" extra, rechecks jobs, resets tasks or sets an alarm for the
 * next due time.
 */
package jp.evvetro.android.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.Locale;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.jobs.JobTaskScheduler;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;

/**
 * 端末起動やロガーのアラーム等のブロードキャストを受信し、タスクのスケジュールを行うクラスです。
 * 
 */
public class PPLoggerReceiver extends BroadcastReceiver {
    /**
     * ブロードキャストを受信します。
     * 
     * @param context
     *            Androidの全体的な環境の情報を表すコンテキストを指定します。
     * @param intent
     *            受信したインテントです。
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final PPLoggerCfgManager manager;
        try {
            // getManager may rebuild the whole configuration if a reset is pending.
            manager = PPLoggerCfgManager.getManager(context);
            if (!manager.getSysValue(PPLoggerCfgManager.KEY_LOGGER_ENABLE)) {
                return;
            }
        } catch (NullPointerException e1) {
            try {
                ErrorLogger.logError(context, ExceptionFormatter.format(e1));
            } catch (Exception e2) {
            }
            return;
        } catch (Exception e1) {
            try {
                ErrorLogger.logError(context, ExceptionFormatter.format(e1));
            } catch (Exception e2) {
            }
            return;
        }

        try {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                    || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())
                    || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                    || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                // 2 * 60 * 1000 = 120000 ms, so a broadcast at time 1000000 sets the alarm for
                // 1120000.
                long now = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();
                long secondsLater = (2 * 60 * 1000) + now;
                AlarmScheduler.schedule(context, secondsLater);
            } else if ("jp.evvetro.android.logger.action.PP_LOGGER_ACTION".equals(intent.getAction())) {
                // The thread keeps running after onReceive returns, so its errors are logged in
                // its own catch.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // On the check-alarm path below API 23 nothing is done, and the normal
                            // rescheduling below is skipped as well.
                            boolean isJobCheckAlarm = intent.getBooleanExtra("job_check_alarm", false);
                            if (isJobCheckAlarm) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    JobTaskScheduler.rescheduleStaleJobs(context);
                                    AlarmScheduler.schedule(context);
                                }
                                return;
                            }

                            // From API 23 tasks are reset through JobTaskScheduler; older versions
                            // go straight to an alarm at the next due time.
                            if (Build.VERSION.SDK_INT >= 23) {
                                JobTaskScheduler.resetAllTasks(context);
                                AlarmScheduler.schedule(context);
                            } else {
                                long due = JobTaskScheduler.getNextDueTime(context.getApplicationContext());
                                // -1 means no task is due, so no alarm is set.
                                if (-1L != due) {
                                    long now = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();
                                    // The alarm is set no sooner than 20 s from now: a due time 5
                                    // s away is moved to now+20000, while one 60 s away is kept.
                                    long toSetTime = Math.max(due, now + 20 * 1000);// 20秒後～
                                    AlarmScheduler.schedule(context, toSetTime);
                                }
                            }
                        } catch (Exception e) {
                            try {
                                ErrorLogger.logError(context, ExceptionFormatter.format(e));
                            } catch (Exception e2) {
                            }
                        }
                    }
                }).start();
            }
        } catch (Exception e1) {
        }
    }
}
