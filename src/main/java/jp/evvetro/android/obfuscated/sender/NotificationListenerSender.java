/*
 * Delivers notification events to a single PPNotificationListener on MainThreadExecutor. The
 * listener sits in a static field, so the one-argument constructor replaces it for every instance,
 * and instances made with the no-argument constructor use whichever listener was set last. Each
 * send builds its payload on the calling thread, then posts a Runnable that checks the listener
 * again and catches any exception it throws.
 */
package jp.evvetro.android.obfuscated.sender;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.PPNotification;
import jp.evvetro.android.PPNotificationListener;
import jp.evvetro.android.notification.NotificationData;
import jp.evvetro.android.tasks.MainThreadExecutor;

/**
 * NotificationListenerSender
 */
public final class NotificationListenerSender {

    /** 通知リスナー */
    private static PPNotificationListener listener;

    /**
     * コンストラクタ
     */
    public NotificationListenerSender() {
    }

    /**
     * コンストラクタ
     * @param notificationListener PPノーティフィケーションリスナー
     */
    public NotificationListenerSender(PPNotificationListener notificationListener){
        // This assignment is shared by all instances, and passing null stops every later callback.
        NotificationListenerSender.listener = notificationListener;
    }

    /**
     * コールバック処理　エラー通知
     *
     * @param errorCode エラーコード
     */
    public final void sendFailureNotice(final int errorCode) {
        // Failure codes go through MainThreadExecutor rather than a direct call. Exceptions from
        // the listener are caught and not rethrown.
        Runnable async = new Runnable() {
            @Override
            public final void run() {
                try {
                    if (listener != null) {
                        listener.onFailureNotice(errorCode);
                    }
                } catch (Exception e) {
                    new StringBuilder("[PPNotificationListenerSender][onFailureNoticeCallback] run : ")
                            .append(e.getMessage());
                }
            }
        };
        new MainThreadExecutor().execute( async );
    }

    /**
     * コールバック処理　アプリデータ通知
     *
     * @param data 通知リスト
     */
    public final void sendAppDataNotices(final List<NotificationData> data) {
        // Nothing is posted when there is no listener or no data.
        if (listener == null || data == null || data.isEmpty()) {
            return;
        }

        // The list is final so the anonymous Runnable can capture it. It is filled before posting,
        // so the listener receives this snapshot.
        final List<PPNotification> notices = new ArrayList<>();

        // Only non-null items of type APPDATA_ONLY are kept. For example, three items with one
        // APPDATA_ONLY give a one-element list. A list with no such items is still posted, but
        // empty.
        for (NotificationData d : data) {
            if ( d == null ||
                 d.getType() == null || !NotificationData.NotificationType.APPDATA_ONLY.equals(d.getType()) ) {
                continue;
            }
            notices.add(new PPNotification(d.getId(), d.getTitle(), d.getMessage(), d.getExtraData()));
        }

        //非同期にする
        Runnable async = new Runnable() {
            @Override
            public final void run() {
                try {
                    // The static listener is checked again when the task runs, because another
                    // constructor call may have replaced or cleared it after posting.
                    if (listener != null) {
                        listener.didReceiveExtraDataNotifications(notices);
                    }
                } catch (Exception e) {
                    new StringBuilder("[PPNotificationListenerSender][sendAppDataNotice] run : ")
                            .append(e.getMessage());
                }
            }
        };
        new MainThreadExecutor().execute( async );

    }
}
