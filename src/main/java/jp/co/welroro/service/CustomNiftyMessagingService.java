/*
 * Receives push messages and token events and forwards each one to PPSDKManager alongside the base
 * class handling. For a received message it reads the title, message and payload entries from the
 * data map. It parses the payload JSON into a CategoryInfo and stores it through NiftyPreference.
 * It then builds a notification with a builder chosen by Android version, driven by
 * NotificationDirector, and posts it under one fixed ID. Tapping the notification opens
 * MainActivity with the FROM_PUSH extra set to true.
 */
package jp.co.welroro.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.nifcloud.mbaas.core.NCMBFirebaseMessagingService;

import jp.co.welroro.R;
import jp.co.welroro.activity.MainActivity;
import jp.co.welroro.notification.CategoryInfo;
import jp.co.welroro.notification.NiftyPreference;
import jp.co.welroro.notification.builder.INotificationBuilder;
import jp.co.welroro.notification.builder.NotificationBuilder;
import jp.co.welroro.notification.builder.NotificationBuilderForOreo;
import jp.co.welroro.notification.director.NotificationDirector;
import jp.evvetro.android.PPSDKManager;

public class CustomNiftyMessagingService extends NCMBFirebaseMessagingService {
    /**
     * Intent extra key that is set to true when MainActivity is launched by tapping a
     * notification.
     */
    public static final String FROM_PUSH= "FROM_PUSH";
    /**
     * Every notification is posted under this single ID, so a new push replaces any notification
     * still shown.
     */
    private final int NOTIFICATION_ID = 1;
    private final String TITLE = "title";
    private final String MESSAGE = "message";
    /**
     * Data key whose value is the JSON text parsed into CategoryInfo.
     */
    private final String PAYLOAD = "com.nifcloud.mbaas.Data";
    // ログのタグ
    private static final String TAG = "PPSDK Sample";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 【PP-SDK必須】
        PPSDKManager.onMessageReceived(getApplicationContext(), remoteMessage);

        // 送信元の Sender ID で分岐
        if("アプリ側の Sender ID".equals(remoteMessage.getFrom())) {
            // A key missing from the data map yields null for that value.
            String title = remoteMessage.getData().get(TITLE);
            String message = remoteMessage.getData().get(MESSAGE);
            String payload = remoteMessage.getData().get(PAYLOAD);

            // Logs the whole data map at error level, using the payload key as the tag.
            Log.e(PAYLOAD, remoteMessage.getData().toString());

            // If the payload fails to parse or store, the exception is only printed and the
            // notification below is still posted.
            try {
                Gson gson = new Gson();
                CategoryInfo categoryInfo = gson.fromJson(payload, CategoryInfo.class);
                NiftyPreference niftyPreference = new NiftyPreference(getApplicationContext());
                niftyPreference.setCategoryInfo(categoryInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            PendingIntent pendingIntent = createPendingIntent();

            INotificationBuilder notificationBuilder = null;
            // Android 8.0 and later use the Oreo builder and older versions use the plain one;
            // both get the same channel ID from resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationBuilderForOreo(this, getString(R.string.push_channel_id));
            } else {
                notificationBuilder = new NotificationBuilder(this, getString(R.string.push_channel_id));
            }
            // constract runs on the director before getResult is read; both calls act on the same
            // builder instance.
            NotificationDirector notificationDirector = new NotificationDirector(notificationBuilder);
            notificationDirector.constract(title, message, pendingIntent);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notificationBuilder.getResult());
        } else {
            // Messages from any other sender go through the same parse, store and notify steps as
            // the branch above.
            String title = remoteMessage.getData().get(TITLE);
            String message = remoteMessage.getData().get(MESSAGE);
            String payload = remoteMessage.getData().get(PAYLOAD);

            Log.e(PAYLOAD, remoteMessage.getData().toString());

            try {
                Gson gson = new Gson();
                CategoryInfo categoryInfo = gson.fromJson(payload, CategoryInfo.class);
                NiftyPreference niftyPreference = new NiftyPreference(getApplicationContext());
                niftyPreference.setCategoryInfo(categoryInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            PendingIntent pendingIntent = createPendingIntent();

            INotificationBuilder notificationBuilder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationBuilderForOreo(this, getString(R.string.push_channel_id));
            } else {
                notificationBuilder = new NotificationBuilder(this, getString(R.string.push_channel_id));
            }
            NotificationDirector notificationDirector = new NotificationDirector(notificationBuilder);
            notificationDirector.constract(title, message, pendingIntent);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notificationBuilder.getResult());
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param msgId
     */
    @Override
    public void onMessageSent(@NonNull String msgId) {
        // This callback and the other overrides below call the base class first, then pass the
        // same event on to PPSDKManager.
        super.onMessageSent(msgId);
        // 【PP-SDK必須】
        PPSDKManager.onMessageSent(msgId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        // 【PP-SDK必須】
        PPSDKManager.onDeletedMessages();
    }

    /**
     * {@inheritDoc}
     *
     * @param msgId Id of the pending message
     * @param exception An exception describing the error.
     */
    @Override
    public void onSendError(@NonNull String msgId, @NonNull Exception exception) {
        super.onSendError(msgId, exception);
        // 【PP-SDK必須】
        PPSDKManager.onSendError(msgId, exception);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNewToken(@NonNull String s) {
        // After the base class handles the new token, PPSDKManager is asked to refresh with the
        // application context; the token string itself is not passed to it.
        super.onNewToken(s);

        Log.d(TAG, "############# onNewToken");
        // 【PP-SDK必須】
        PPSDKManager.onTokenRefresh(getApplicationContext());
    }

// エンドユーザーの方がプッシュ通知をタップしたときに起動するアクティビティの指定
    private PendingIntent createPendingIntent() {
        // NEW_TASK and CLEAR_TOP launch MainActivity in a task and remove any activities stacked
        // above an existing instance.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // プッシュからの起動フラグ
        intent.putExtra(FROM_PUSH, true);
        // FLAG_ONE_SHOT lets this pending intent fire only once; request code 0 is shared by every
        // notification this service posts.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }
}
