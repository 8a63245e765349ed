/*
 * Daily maintenance task: execute posts one runnable to the main thread and returns 0 at once,
 * before any of the work runs. The runnable records the run time, deletes cached location and
 * beacon records older than the configured lifetime, and clears old error logs below Lollipop. It
 * then stores the current FCM token and forces a token refresh; an exception stops the remaining
 * steps and is logged.
 */
package jp.evvetro.android.tasks;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.Serializable;
import java.util.Date;

import jp.evvetro.android.obfuscated.beacon.BeaconRecordAccess;
import jp.evvetro.android.obfuscated.beacon.LocationDataStore;
import jp.evvetro.android.obfuscated.prefs.BatchAlarmSetter;
import jp.evvetro.android.obfuscated.prefs.IdStorage;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.PushTokenUpdater;
import jp.evvetro.android.obfuscated.util.PushUtil;

public class DateBatchTask extends BaseTask implements Serializable {

	private static final long serialVersionUID = 4477968016135648985L;

	@Override
	public int execute(final Context context) {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try{
					
					// The run time is saved first, so it is recorded even when a later step
					// throws.
					BatchAlarmSetter.putLong(context, "batch.date", new Date().getTime());
					// 期限切れログの削除
					String delkey = DateFormatter.format(new Date(System.currentTimeMillis() - (context == null ? 2592000000L : PrefsStore.getInt(context, "pp_app_config", "cache_log_lifetime", 2592000) * 1000L)), "yyyy/MM/dd HH:mm:ss.SSS");
					// The cutoff is now minus cache_log_lifetime seconds, formatted as yyyy/MM/dd
					// HH:mm:ss.SSS and passed to both deletions; the default 2592000 s times 1000
					// gives 2592000000 ms, which is 30 days.
					LocationDataStore.deleteLocationsByKey(context, delkey);
					BeaconRecordAccess.deleteRecordByKey(context, delkey);
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
						ErrorLogger.clearOldLogs(context);
					}
					// Push Token の保存
					IdStorage.saveFcmToken(context, PushUtil.getFcmToken(context));
					// Push Token 更新
					PushTokenUpdater.forceRefreshPushToken(context, false);

				}catch(Exception e){
					Log.e("DateBatchTask", new StringBuilder("[PPDateBatchTask][doJob] : ").append(e.getMessage()).toString(), e);
				}
			}
		};

		HandlerThreadManager.getInstance(context).runOnMainThread(runnable);
		return 0;
	}

	@Override
	public long getRepeatInterval() {
		// 86400000 ms is 24 hours, and both interval methods return it.
		return 86400000L;
	}

	@Override
	public long getInterval(Context context) {
		return 86400000L;
	}

	@Override
	public String getTaskName() {
		return "prepare.user.authentication.task";
	}

}
