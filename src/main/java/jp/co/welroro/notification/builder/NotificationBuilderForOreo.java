package jp.co.welroro.notification.builder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import jp.co.welroro.R;

/**
 * Push notification from Android 8 on: creates the channel, named after the app, if it is not
 * there yet.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class NotificationBuilderForOreo extends NotificationBuilder {

    public NotificationBuilderForOreo(Context context, String channelId) {
        super(context, channelId);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
