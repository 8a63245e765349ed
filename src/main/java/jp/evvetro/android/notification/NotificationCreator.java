/*
 * Builds and posts a system notification from a NotificationData on a background thread, and
 * announces notification events to the app's own receivers as a package-restricted broadcast.
 * issueNotification checks its inputs on the calling thread, then queues a runnable that does the
 * work in order: it holds a wake lock and parses the notice id, optionally appends a debug record,
 * and posts the Android notification unless custom push display is enabled. It then sends a
 * PUSH_NOTIFICATION broadcast through sendNotificationBroadcast and writes a received or silent
 * log entry. The notification's tap intent targets PPNotificationService with the same extra keys
 * that service reads back, and that service reuses sendNotificationBroadcast for its
 * OPEN_NOTIFICATION event.
 */
package jp.evvetro.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import jp.evvetro.android.PPSettingsManager;
import jp.evvetro.android.obfuscated.prefs.ConnectivityUtil;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.DeviceUtil;
import jp.evvetro.android.obfuscated.util.NumericChecker;
import jp.evvetro.android.obfuscated.util.WakeLockUtil;
import jp.evvetro.android.tasks.HandlerThreadManager;

/**
 * 通知パネルに出力される通知を生成するモジュール
 */
public class NotificationCreator
{

	/**
	 * 通知発生をBroadcastIntentとして送信する
	 */
	public static void sendNotificationBroadcast(Context context, String notificationAction, String noticeId,
		String title, String message, String url, String startTime, String endTime, String extraData)
	{
		// A null context makes the call a no-op, so no broadcast is sent.
		if(context == null)
		{
			return;
		}

		// 送信先のパッケージを指定してBroadcast送信
		Intent broadcast;

		broadcast = new Intent("jp.evvetro.android.notification.PP_NOTIFICATION_ACTION");
		// Setting the package limits delivery to receivers inside this app; other apps registered
		// for the same action get nothing.
		broadcast.setPackage(context.getPackageName());
		broadcast.putExtra("notification_action_type", notificationAction);
		// String.valueOf on a null id stores the text "null" rather than a null extra.
		broadcast.putExtra("notification_id", String.valueOf(noticeId));
		broadcast.putExtra("notification_title", title);
		broadcast.putExtra("notification_message", message);
		broadcast.putExtra("notification_url", url);
		// The start date, end date and extra data are optional, and each is attached only when it
		// is non-null.
		if(startTime != null)
		{
			broadcast.putExtra("notification_start_date", startTime);
		}
		if(endTime != null)
		{
			broadcast.putExtra("notification_end_date", endTime);
		}
		if(extraData != null)
		{
			broadcast.putExtra("notification_extra_data", extraData);
		}

		new StringBuilder()
			.append("PPNotificationService#onStartCommand runnable sendBroadcast.")
			.append(" action:").append(notificationAction)
			.append(" notice_id:").append(noticeId);

		context.sendBroadcast(broadcast);
	}

	public static void issueNotification(Context context, final NotificationData data, final String extraData,
		final String advertisementIdentifier, final String advertisementAction)
	{
		Runnable runnable;

		// Each guard returns silently: a missing context or data, or an empty title or message,
		// produces no notification, broadcast or log entry.
		if(context == null)
		{
			return;
		}
		else if(data == null)
		{
			return;
		}
		else if(TextUtils.isEmpty(data.getTitle()))
		{
			return;
		}
		else if(TextUtils.isEmpty(data.getMessage()))
		{
			return;
		}

		// Copied into a final local so the anonymous runnable can capture it.
		final Context fContext = context;
		runnable = new Runnable()
		{
			@Override
			public final void run()
			{
				PowerManager.WakeLock wakeLock;

				wakeLock = null;
				try
				{
					// The wake lock keeps the device awake until the finally block releases it,
					// and that includes the early return below.
					wakeLock = WakeLockUtil.acquire(fContext, NotificationCreator.class);

					if(NumericChecker.isNumeric(data.getNoticeId()))
					{
						long receiverId;

						try
						{
							// Parsing can still fail after the numeric check, for example on a
							// value beyond the long range; the runnable then ends without posting
							// anything, while the finally block still releases the wake lock.
							receiverId = Long.parseLong(data.getNoticeId());
						}
						catch(NumberFormatException t)
						{
							return;
						}

						// PPDEBUG情報の追加
						if(AppMetaFlags.isSdkDevelop(fContext))
						{
							String add;

							// This debug-only record holds a fixed header with the current time,
							// then the id, title, message and URL. It is appended to any earlier
							// text stored in preferences, so entries accumulate across
							// notifications.
							add = "\u3010(PP) \u8868\u793a\u6642\u523b\u3011 " +
								DateFormatter.format(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss.SSS");
							add += "\n" + "noticeId:" + data.getNoticeId();
							add += "\n" + "title:" + data.getTitle();
							add += "\n" + "message:" + data.getMessage();
							add += "\n" + "url:" + data.getUrl();
							add += "\n" + "\n";
							String log;

							log = PrefsStore.getString(fContext,
								"dummy_pref_data", "dummy_notify_log");
							if(log == null)
							{
								log = "";
							}
							PrefsStore.putString(fContext, "dummy_pref_data",
								"dummy_notify_log", log + add);
						}

						// Android 標準通知(カスタム通知でない場合のみ)
						if(AppMetaFlags.isCustomPushNotification(fContext) == false)
						{
							// Notification Panelから操作された場合の処理を指定
							Intent intent;

							// When custom push display is on, this whole block is skipped and only
							// the broadcast and log below run. The extras set here are the keys
							// PPNotificationService reads when the notification is tapped.
							intent = new Intent(fContext.getApplicationContext(), PPNotificationService.class);
							intent.putExtra("notification_receiver", receiverId);
							intent.putExtra("notification_url", data.getUrl());
							intent.putExtra("notification_title", data.getTitle());
							intent.putExtra("notification_message", data.getMessage());
							PendingIntent pendingIntent;

							// The notice id doubles as the request code, so notifications with
							// different ids keep separate pending intents; FLAG_ONE_SHOT lets each
							// one fire only once.
							pendingIntent = PendingIntent.getService(fContext,  // getApplicationContext()ではない
								(int)receiverId, intent, PendingIntent.FLAG_ONE_SHOT);

							// 通知生成
							NotificationCompat.Builder builder;

							builder = new NotificationCompat.Builder(fContext);
							builder.setTicker(data.getTitle());
							String contentTitle;

							contentTitle = data.getTitle();
							if(AppMetaFlags.isSdkDevelop(fContext))
							{
								contentTitle = "(PP2)" + contentTitle;
							}
							builder.setContentTitle(contentTitle);
							builder.setContentText(data.getMessage());
							// Sound and vibration defaults are applied only from API 17 upward.
							if(Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT)
							{
								builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
							}
							builder.setContentIntent(pendingIntent);
							// SmallIcon
							int resource = ConnectivityUtil.getSmallIconResId(fContext);
							// If the configured small icon resource cannot be loaded, the app's
							// own icon resource is used instead.
							if(hasDrawable(fContext, resource) == false)
							{
								resource = DeviceUtil.getAppIconResId(fContext);
							}
							builder.setSmallIcon(resource);
							// LargeIcon
							resource = ConnectivityUtil.getLargeIconResId(fContext);
							// The large icon is optional and is set only when its resource loads.
							if(hasDrawable(fContext, resource))
							{
								final Bitmap bitmap = BitmapFactory.decodeResource(fContext.getResources(), resource);
								builder.setLargeIcon(bitmap);
							}
							// Auto-cancel removes the notification from the panel once it is
							// tapped.
							builder.setAutoCancel(true);
							if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT)
							{
								// From API 26 on, this channel id must name the channel that is
								// created below before notify is called.
								builder.setChannelId("jp.evvetro.android.NotificationChannelId");
							}
							Notification notification;

							notification = builder.build();
							NotificationManager manager;

							manager = (NotificationManager)fContext.getSystemService(Context.NOTIFICATION_SERVICE);
							if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT)
							{
								String name;
								NotificationChannel channel;

								// The channel is created on each call, using the name currently
								// returned by the settings manager.
								name = PPSettingsManager.getNotificationChannelName(fContext);
								channel = new NotificationChannel("jp.evvetro.android.NotificationChannelId", name, NotificationManager.IMPORTANCE_DEFAULT);
								channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
								manager.createNotificationChannel(channel);
							}
							// The posted id is the notice id cast to int plus 777777, so notice 42
							// becomes notification 777819; a later notice with the same id
							// replaces the earlier one in the panel.
							manager.notify((int)receiverId + 777777, notification);
						}

						// アプリ内部のBroadcastReceiverに対して送信
						sendNotificationBroadcast(fContext, "PUSH_NOTIFICATION", String.valueOf(receiverId),
							data.getTitle(), data.getMessage(), data.getUrl(),
							data.getStartDate(), data.getEndDate(), data.getExtraData());

						// 通知ログ生成
						if(data.isSilent() == false)
						{
							// The broadcast above goes out whether or not a system notification
							// was posted. The log entry then records the notice as received, or as
							// silent when the data says so, passing "local" and the caller's extra
							// and advertisement values.
							ErrorLogger.logNotification(fContext, String.valueOf(data.getNoticeId()),
								data.getTitle(), data.getMessage(), "local",
								extraData, advertisementIdentifier, advertisementAction);
						}
						else
						{
							ErrorLogger.logSilentNotification(fContext, String.valueOf(data.getNoticeId()),
								data.getTitle(), data.getMessage(), "local",
								extraData, advertisementIdentifier, advertisementAction);
						}
					}
				}
				catch(Exception t)
				{
					// Any exception inside the runnable is logged here and does not reach the
					// handler thread.
					Log.e("PPNotificationCreator", new StringBuilder("[PPNotificationCreator][issueNotification] run : ")
						.append(t.getMessage()).toString(), t);
				}
				finally
				{
					// This runs on every exit path; wakeLock is still null if acquiring it threw.
					WakeLockUtil.release(NotificationCreator.class, wakeLock);
				}
			}
		};
		// The checks above ran on the caller's thread, but the real work is queued on the
		// notification thread, so this method returns before anything is posted.
		HandlerThreadManager.getInstance(fContext).runOnNotificationThread(runnable);
	}

	/**
	 * 指定されたリソースIDに対して、Drawableが存在しているかを判定します。
	 * @param context
	 * @param resourceId
	 * @return Drawableが存在する場合はtrue、存在しない場合はfalse
	 */
	private static boolean hasDrawable(Context context, int resourceId)
	{
		boolean result;

		result = false;
		try
		{
			Drawable drawable;

			// From API 21 on, the theme-aware overload is called with no theme; older versions use
			// the single-argument form.
			if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)
			{
				drawable = context.getResources().getDrawable(resourceId, null);
			}
			else
			{
				drawable = context.getResources().getDrawable(resourceId);
			}
			if(drawable != null)
			{
				result = true;
			}
		}
		catch(Resources.NotFoundException t)
		{
		}
		// A missing resource raises NotFoundException and leaves result false; other exceptions
		// are not caught here.
		return(result);
	}

}
