/*
 * Plain bean for notification settings, mapped to JSON by Gson. It holds a uuid plus five int
 * flags, four for push kinds and one for location state. It is not parceled and has no logic.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

public class NotificationSettings implements BaseModel {

  /**
   * The JSON key strings, not the Java field names, decide the wire format. Fields can be renamed
   * freely, but changing these strings changes the mapping. Unset flags stay 0.
   */
  @SerializedName("uuid")
  private String uuid;

  /**
   * 店舗クーポンプッシュ受信フラグ
   */
  @SerializedName("recieve_coupon_push")
  private int recieveCouponPush;

  /**
   * 店舗お知らせプッシュ受信フラグ
   */
  @SerializedName("recieve_notice_push")
  private int recieveNoticePush;

  /**
   * 店舗チラシプッシュ受信フラグ
   */
  @SerializedName("recieve_flyer_push")
  private int recieveFlyerPush;

  /**
   * 抽選発表プッシュ受信フラグ
   */
  @SerializedName("recieve_lottery_push")
  private int recieveLotteryPush;

  /**
   * 位置情報取得フラグ
   */
  @SerializedName("position_info_state")
  private int positionInfoState;




  /**
   * Returns a new object on every call, not a shared one, so changes to one result never show in
   * another.
   */
  public static NotificationSettings getInstance() {
    NotificationSettings wrapper = new NotificationSettings();
    return wrapper;
  }



  public NotificationSettings() {
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }


  public int getRecieveCouponPush() {
    return recieveCouponPush;
  }

  public void setRecieveCouponPush(int recieveCouponPush) {
    this.recieveCouponPush = recieveCouponPush;
  }


  public int getRecieveNoticePush() {
    return recieveNoticePush;
  }

  public void setRecieveNoticePush(int recieveNoticePush) {
    this.recieveNoticePush = recieveNoticePush;
  }


  public int getRecieveFlyerPush() {
    return recieveFlyerPush;
  }

  public void setRecieveFlyerPush(int recieveFlyerPush) {
    this.recieveFlyerPush = recieveFlyerPush;
  }


  public int getRecieveLotteryPush() {
    return recieveLotteryPush;
  }

  public void setRecieveLotteryPush(int recieveLotteryPush) {
    this.recieveLotteryPush = recieveLotteryPush;
  }


  public int getPositionInfoState() {
    return positionInfoState;
  }

  public void setPositionInfoState(int positionInfoState) {
    this.positionInfoState = positionInfoState;
  }
}
