/*
 * Handles taps on notifications posted by NotificationCreator. It reads the URL, id, title and
 * message from the tap intent, and opens the URL in a viewing activity unless custom open handling
 * is enabled. It then broadcasts an OPEN_NOTIFICATION event to the app's receivers, queues the
 * open log and read mark on a handler thread, and stops itself.
 */
package jp.evvetro.android.notification;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import jp.evvetro.android.obfuscated.beacon.NotificationReadMarker;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.tasks.HandlerThreadManager;

public final class PPNotificationService
	extends Service
{

	@Override
	public final IBinder onBind(Intent intent)
	{
		// Binding is not supported, so the service can only be started.
		return null;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
	{
		Context context;

		// A null intent carries no notification to handle, so the service stops and asks not to be
		// restarted.
		if(intent == null)
		{
			stopSelf();
			return(START_NOT_STICKY);
		}

		context = getApplicationContext();
		try
		{
			final String url;
			final long noticeId;
			final String title;
			final String message;

			url = intent.getStringExtra("notification_url");
			// A missing id becomes -1, which then reaches the broadcast and the logs as "-1".
			noticeId = intent.getLongExtra("notification_receiver", -1);
			title = intent.getStringExtra("notification_title");
			message = intent.getStringExtra("notification_message");

			if(AppMetaFlags.isCustomOpenNotification(context) == false &&
				TextUtils.isEmpty(url) == false)
			{
				try
				{
					Intent openIntent;

					openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// An activity started from a service context needs a new task.
					openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(openIntent);
				}
				catch(ActivityNotFoundException t)
				{
					new StringBuilder()
						.append("Cannot start activity with url:")
						.append(url);
					// A URL that no activity can handle is logged as an error, and the broadcast
					// and logging below still run.
					ErrorLogger.logError(getApplicationContext(), ExceptionFormatter.format(t));
				}
			}

			// 自アプリのBroadcastReceiverに対してintentを送信
			NotificationCreator.sendNotificationBroadcast(this, "OPEN_NOTIFICATION",
				String.valueOf(noticeId), title, message, url, null, null, null);

			// 開封ログ生成
			Runnable runnable;

			runnable = new Runnable()
			{
				@Override
				public final void run()
				{
					try
					{
						ErrorLogger.logNotificationOpened(getApplicationContext(),
							String.valueOf(noticeId), title, message);
						NotificationReadMarker.markAsRead(getApplicationContext(),
							String.valueOf(noticeId));
					}
					catch(Exception t)
					{
						new StringBuilder("[PPNotificationService][onStartCommand] run : ")
							.append(t.getMessage());
					}
				}
			};
			// Logging and read marking run later on the handler thread, and stopSelf below does
			// not wait for them.
			HandlerThreadManager.getInstance(getApplicationContext()).postLogCreate(runnable);

			stopSelf();
		}
		catch(Exception t)
		{
			new StringBuilder("[PPNotificationService][onStartCommand] : ")
				.append(t.getMessage());
		}
		return(START_STICKY_COMPATIBILITY);
	}

}
