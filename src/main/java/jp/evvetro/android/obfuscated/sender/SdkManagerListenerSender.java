/*
 * Forwards service-start success and failure to a single PPSDKManagerListener by posting a
 * Runnable to MainThreadExecutor. The listener is a static field shared by all instances, and only
 * the one-argument constructor sets it. Each task reads the field at run time, does nothing when
 * it is null, and catches exceptions from the listener so they do not escape the task.
 */
package jp.evvetro.android.obfuscated.sender;

import jp.evvetro.android.PPSDKManagerListener;
import jp.evvetro.android.tasks.MainThreadExecutor;

/**
 * SdkManagerListenerSender
 */
public final class SdkManagerListenerSender {

    /** SDKマネージャーリスナー */
    private static PPSDKManagerListener listener;

    /**
     * コンストラクタ
     */
    public SdkManagerListenerSender() {
    }

    /**
     * コンストラクタ
     * @param sdkManagerListener PPSDKリスナー
     */
    public SdkManagerListenerSender(PPSDKManagerListener sdkManagerListener){
        // Replaces the listener for every instance, including ones created earlier. Null disables
        // both callbacks.
        SdkManagerListenerSender.listener = sdkManagerListener;
    }

    /**
     * コールバック処理　サービス開始成功通知
     *
     */
    public final void notifyServiceStarted() {
        // The success callback runs through MainThreadExecutor. A null listener at run time makes it
        // a no-op, and listener exceptions stay inside the task.
        Runnable async = new Runnable() {
            @Override
            public final void run() {
                try {
                    if (listener != null ) {
                        listener.onSuccessServiceStart();
                    }
                } catch ( Exception e ) {
                    new StringBuilder("[PPSDKManagerListenerSender][onSuccessStartedCallback] : ")
                            .append(e.getMessage());
                }
            }
        };
        new MainThreadExecutor().execute( async );
    }

    /**
     * コールバック処理　エラー通知
     *
     * @param errorCode エラーコード
     */
    public final void notifyServiceStartFailed(final int errorCode) {
        // errorCode is final so the posted task can capture it. It is passed to
        // onFailureServiceStart unchanged.
        Runnable async = new Runnable() {
            @Override
            public final void run() {
                try {
                    // The null check happens inside the task, so the listener in the field when
                    // the task runs is the one called, not the one present at posting time.
                    if ( listener != null) {
                        listener.onFailureServiceStart(errorCode);
                    }
                } catch ( Exception e ) {
                    new StringBuilder("[PPSDKManagerListenerSender][onFailureServiceStart] : ").append(e.getMessage());
                }
            }
        };
        new MainThreadExecutor().execute( async );
    }
}
