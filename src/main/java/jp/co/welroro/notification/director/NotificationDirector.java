package jp.co.welroro.notification.director;

import android.app.PendingIntent;

import jp.co.welroro.notification.builder.INotificationBuilder;

/**
 * Fills a notification builder with a push's title, message and tap intent.
 */
public class NotificationDirector {
    private final INotificationBuilder builder;

    public NotificationDirector(INotificationBuilder builder) {
        this.builder = builder;
    }

    public void constract(String title, String message, PendingIntent pendingIntent) {
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setContentIntent(pendingIntent);
    }
}
