/*
 * Gson bean pairing a uuid with a flyer id under the keys uuid and flyer_id; getInstance returns a
 * fresh object on each call.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

public class ReadFlyer implements BaseModel {

  @SerializedName("uuid")
  private String uuid;

  /**
   * int, so an unset id is 0, not null.
   */
  @SerializedName("flyer_id")
  private int flyerId;




  public static ReadFlyer getInstance() {
    ReadFlyer wrapper = new ReadFlyer();
    return wrapper;
  }



  public ReadFlyer() {
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }


  public int getFlyerId() {
    return flyerId;
  }

  public void setFlyerId(int flyerId) {
    this.flyerId = flyerId;
  }



}
