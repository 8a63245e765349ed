package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the notice list (storeId null: all stores) and of one notice (noticeId).
 */
public class NoticeBody implements BaseModel {

  @SerializedName("uuid")
  private String uuid;

  @SerializedName("limit")
  private Integer limit;

  @SerializedName("offset")
  private Integer offset;

  @SerializedName("store_id")
  private Integer storeId;

  @SerializedName("notice_id")
  private Integer noticeId;

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setLimit(Integer limit) {
    this.limit = limit;
  }

  public void setOffset(Integer offset) {
    this.offset = offset;
  }

  public void setStoreId(Integer storeId) {
    this.storeId = storeId;
  }

  public void setNoticeId(Integer noticeId) {
    this.noticeId = noticeId;
  }
}
