/*
 * Gson bean pairing a uuid with a push common key, under the keys uuid and push_common_key. Unlike
 * the other entities here it does not implement BaseModel, and it declares no constructor, so
 * Java's default one applies.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

public class PushInfo {

  @SerializedName("uuid")
  private String uuid;

  @SerializedName("push_common_key")
  private String pushCommonKey;

  /**
   * プッシュ共通キーセッター.
   */
  public void setPushCommonKey(String pushCommonKey) {
    this.pushCommonKey = pushCommonKey;
  }

  /**
   * プッシュ共通キーゲッター.
   *
   * @return プッシュ共通キー
   */
  public String getPushCommonKey() {
    return this.pushCommonKey;
  }


  /**
   * UUIDセッター.
   *
   * @param uuid UUID
   *
   */
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }


  /**
   * UUIDゲッター.
   *
   * @return UUID
   *
   */
  public String getUuid() {
    return this.uuid;
  }


}
