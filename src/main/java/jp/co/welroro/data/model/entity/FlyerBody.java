package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the flyer list; storeId null asks for the flyers of all stores.
 */
public class FlyerBody implements BaseModel {

  @SerializedName("uuid")
  private String uuid;

  @SerializedName("limit")
  private Integer limit;

  @SerializedName("offset")
  private Integer offset;

  @SerializedName("store_id")
  private Integer storeId;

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
}
