/*
 * Gson bean holding a single mail address string under the JSON key mailaddress, with a plain
 * getter and setter.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

public class RegistrationInherit implements BaseModel {
  @SerializedName("mailaddress")
  private String mailaddress;

  /**
   * メールアドレスセッターゲッター
   */
  public String getMailaddress() {
    return mailaddress;
  }

  public void setMailaddress(String mailaddress) {
    this.mailaddress = mailaddress;
  }
}
