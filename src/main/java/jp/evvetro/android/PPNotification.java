package jp.evvetro.android;

import java.io.Serializable;

/**
 * アプリ向けデータ通知の1件です。
 */
public class PPNotification implements Serializable {
    private final String id;
    private final String title;
    private final String message;
    private final String extraData;

    public PPNotification(String id, String title, String message, String extraData) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.extraData = extraData;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getExtraData() { return extraData; }
}
