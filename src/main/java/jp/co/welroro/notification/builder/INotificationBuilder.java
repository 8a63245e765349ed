package jp.co.welroro.notification.builder;

import android.app.Notification;
import android.app.PendingIntent;

/**
 * Builds the notification of a push; NotificationDirector sets the parts, getResult gives it.
 */
public interface INotificationBuilder {
    void setTitle(String title);

    void setMessage(String message);

    void setContentIntent(PendingIntent pendingIntent);

    Notification getResult();
}
