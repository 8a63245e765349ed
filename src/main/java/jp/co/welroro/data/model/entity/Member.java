package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Result of the member info call: the member's login e-mail.
 */
public class Member implements BaseModel {

  @SerializedName("mail_address")
  private String emailAddress;

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }
}
