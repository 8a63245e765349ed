package jp.evvetro.android;

import java.io.Serializable;

/**
 * タグを検知した要素（種別とID）です。
 */
public class PPElementInf implements Serializable {
    private final String kind;
    private final String id;

    public PPElementInf(String kind, String id) {
        this.kind = kind;
        this.id = id;
    }

    public String getKind() { return kind; }
    public String getId() { return id; }
}
