package jp.evvetro.android.obfuscated.sender;

import jp.evvetro.android.PPSDKClickUserAppNotificationListener;
import jp.evvetro.android.tasks.MainThreadExecutor;

/**
 * PPClickUserAppNotificationListenerSender
 */
public final class ClickUserAppNotificationSender {

    /**
     * 本内部実装にて取得した結果のコールバック（非同期処理）
     *
     * @param errorCode エラーコード
     */
    public static void send(final int errorCode, final PPSDKClickUserAppNotificationListener listener) {
        // Hands the callback to MainThreadExecutor instead of calling the listener directly. A null
        // listener makes the task do nothing, and any exception the listener throws stays inside
        // the task.
        Runnable async = new Runnable() {
            @Override
            public final void run() {
                try {
                    if ( listener != null) {
                        listener.onFailure(errorCode);
                    }
                } catch ( Exception e ) {
                    new StringBuilder("[PPClickUserAppNotificationListenerSender] run : ").append(e.getMessage());
                }
            }
        };
        new MainThreadExecutor().execute( async );
    }

}
