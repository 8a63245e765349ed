package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Gson body of the login call.
 */
@Parcel(Parcel.Serialization.BEAN)
public class Login implements BaseModel {

  @SerializedName("mail_address")
  private String emailAddress;

  @SerializedName("password")
  private String passWord;

  public static Login getInstance() {
    return new Login();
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
