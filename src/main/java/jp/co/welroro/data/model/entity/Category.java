package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A coupon category, with the number of coupons registered in it.
 */
@Parcel(Parcel.Serialization.BEAN)
public class Category implements BaseModel {

  @SerializedName("id")
  private Integer id;

  @SerializedName("title")
  private String title;

  @SerializedName("total_registered_coupons")
  private Integer total_registered_coupons;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Integer getTotal_registered_coupons() {
    return total_registered_coupons;
  }

  public void setTotal_registered_coupons(Integer total_registered_coupons) {
    this.total_registered_coupons = total_registered_coupons;
  }
}
