package jp.evvetro.android.obfuscated.queue;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.notification.NotificationData;
import jp.evvetro.android.obfuscated.sender.NotificationListenerSender;

/**
 * The app-data notices of the last tag notification, handed to the app's PPNotificationListener.
 */
public final class AppDataNoticeQueue {
    private static final List<NotificationData> queue = new ArrayList<>();

    private AppDataNoticeQueue() {
    }

    public static synchronized void clearQueue() {
        queue.clear();
    }

    public static void enqueue(List<NotificationData> notices) {
        List<NotificationData> batch;
        synchronized (AppDataNoticeQueue.class) {
            if (notices != null) {
                queue.addAll(notices);
            }
            batch = new ArrayList<>(queue);
        }
        new NotificationListenerSender().sendAppDataNotices(batch);
    }
}
