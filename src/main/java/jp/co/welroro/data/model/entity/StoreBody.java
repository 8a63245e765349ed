/*
 * Gson bean with a uuid, a store group id, a store id and a list of store type ids, under
 * snake_case JSON keys.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreBody implements BaseModel {

  @SerializedName("uuid")
  private String uuid;

  /**
   * Integer rather than int, so either id can stay null when unset.
   */
  @SerializedName("store_group_id")
  private Integer storeGroupId;

  @SerializedName("store_id")
  private Integer storeId;

  /**
   * The getter returns, and the setter stores, the list reference itself, so changes made by a
   * caller show in this object.
   */
  @SerializedName("store_types")
  private List<Integer> storeTypes;

  public String getUuid() {
    return uuid;
  }
  public void setUuid(String uuid) { this.uuid = uuid;}

  public Integer getStoreGroupId() {
    return storeGroupId;
  }

  public void setStoreGroupId(Integer storeGroupId) {
    this.storeGroupId = storeGroupId;
  }

  public List<Integer> getStoreTypes() {
    return storeTypes;
  }

  public void setStoreTypes(List<Integer> storeTypes) {
    this.storeTypes = storeTypes;
  }


  public Integer getStoreId() {
    return storeId;
  }

  public void setStoreId(Integer storeId) {
    this.storeId = storeId;
  }

}
