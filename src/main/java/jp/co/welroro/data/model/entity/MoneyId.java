/*
 * Bean carrying one money identifier; Gson maps it to the JSON key moneyID, and Parceler copies it
 * through getMoneyId and setMoneyId.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class MoneyId implements BaseModel {

  @SerializedName("moneyID")
  private String moneyId;

  public String getMoneyId() {
    return moneyId;
  }

  public void setMoneyId(String moneyId) {
    this.moneyId = moneyId;
  }
}
