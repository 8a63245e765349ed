package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Gson body of the takeover call: the login of an existing member, moved to this device's uuid.
 */
@Parcel(Parcel.Serialization.BEAN)
public class TakeOver implements BaseModel {

  @SerializedName("uuid")
  private String uuid;

  @SerializedName("mail_address")
  private String emailAddress;

  @SerializedName("password")
  private String passWord;

  public static TakeOver getInstance() {
    return new TakeOver();
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public String getPassWord() {
    return passWord;
  }

  public void setPassWord(String passWord) {
    this.passWord = passWord;
  }
}
