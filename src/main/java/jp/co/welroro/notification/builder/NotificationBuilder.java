package jp.co.welroro.notification.builder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import jp.co.welroro.R;

/**
 * Push notification before Android 8: the channel id is kept on the notification but needs no
 * channel.
 */
public class NotificationBuilder implements INotificationBuilder {
    protected final NotificationCompat.Builder builder;

    public NotificationBuilder(Context context, String channelId) {
        builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon_notification)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
    }

    @Override
    public void setTitle(String title) {
        builder.setContentTitle(title);
    }

    @Override
    public void setMessage(String message) {
        builder.setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
    }

    @Override
    public void setContentIntent(PendingIntent pendingIntent) {
        builder.setContentIntent(pendingIntent);
    }

    @Override
    public Notification getResult() {
        return builder.build();
    }
}
