package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the coupon calls: the list (limit, offset, category), one coupon (couponId) and
 * the reservation (couponToken). Unset Integer and String fields are left out of the JSON.
 */
public class CouponBody implements BaseModel {

  @SerializedName("uuid")
  private String uuid;

  @SerializedName("limit")
  private Integer limit;

  @SerializedName("offset")
  private Integer offset;

  @SerializedName("category")
  private Integer category;

  @SerializedName("coupon_id")
  private Integer couponId;

  @SerializedName("coupon_token")
  private String couponToken;

  @SerializedName("show_tag")
  private boolean showTag;

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setLimit(Integer limit) {
    this.limit = limit;
  }

  public void setOffset(Integer offset) {
    this.offset = offset;
  }

  public void setCategory(Integer category) {
    this.category = category;
  }

  public void setCouponId(Integer couponId) {
    this.couponId = couponId;
  }

  public void setCouponToken(String couponToken) {
    this.couponToken = couponToken;
  }

  public void setShowTag(boolean showTag) {
    this.showTag = showTag;
  }
}
