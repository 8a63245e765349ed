package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The app's user: Gson body of the calls that identify the user by uuid, and the result of
 * login, guest creation and takeover. loginState 1 means logged in.
 */
public class User implements BaseModel {

  @SerializedName("uuid")
  private String uuid;

  @SerializedName("login_state")
  private Long loginState;

  @SerializedName("customer_id")
  private String customerId;

  @SerializedName("mail_address")
  private String emailAddress;

  @SerializedName("user_type")
  private String userType;

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public Long getLoginState() {
    return loginState;
  }

  public void setLoginState(Long loginState) {
    this.loginState = loginState;
  }

  public String getLoginStateString() {
    return String.valueOf(loginState);
  }

  public String getCustomerId() {
    return customerId;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public String getUserType() {
    return userType;
  }

  public void setUserType(String userType) {
    this.userType = userType;
  }
}
