package jp.evvetro.android;

import java.util.List;

/**
 * タグ通知の結果を受け取るリスナーです。
 */
public interface PPNotificationListener {
    /**
     * 通知に失敗しました。
     * @param errorCode エラーコード
     */
    void onFailureNotice(int errorCode);

    /**
     * アプリ向けデータの通知を受け取りました。
     * @param notifications 通知の一覧
     */
    void didReceiveExtraDataNotifications(List<PPNotification> notifications);
}
