package jp.evvetro.android;

/**
 * didClickUserAppNotification の結果を受け取るリスナーです。
 */
public interface PPSDKClickUserAppNotificationListener {
    /**
     * 処理に失敗しました。
     * @param errorCode エラーコード
     */
    void onFailure(int errorCode);
}
