package jp.evvetro.android;

/**
 * サービス開始結果を受け取るリスナーです。
 */
public interface PPSDKManagerListener {
    /** サービスの開始に成功しました。 */
    void onSuccessServiceStart();

    /**
     * サービスの開始に失敗しました。
     * @param errorCode エラーコード
     */
    void onFailureServiceStart(int errorCode);
}
