package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoticeWrapper implements BaseModel {

    @SerializedName(value = "notices")
    private List<Notice> list;

    /**
     * Null when the response has no "notices" key; an empty array gives an empty list.
     */
    public List<Notice> getNoticeList() {
        return list;
    }
}
