package jp.evvetro.android;

import java.io.Serializable;

/**
 * タグ通知の対象となるタグです。
 */
public class PPTagInf implements Serializable {
    private final String tagId;
    private final String targetTagDir;
    private final String event;
    private final PPElementInf element;

    /**
     * @param tagId タグID
     * @param targetTagDir 通知一覧の格納先（タグ種別のディレクトリ名）
     * @param event イベント名（nullの場合はイベントなし）
     * @param element タグを検知した要素
     */
    public PPTagInf(String tagId, String targetTagDir, String event, PPElementInf element) {
        this.tagId = tagId;
        this.targetTagDir = targetTagDir;
        this.event = event;
        this.element = element;
    }

    public String getTagId() { return tagId; }
    public String getTargetTagDir() { return targetTagDir; }
    public String getEvent() { return event; }
    public PPElementInf getElement() { return element; }
}
