package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A favourite store of the user. storeType 2 and 3 are Delicious stores, 1 and 4 Eightmerton.
 */
public class Favorite implements BaseModel {

  @SerializedName("id")
  private Integer id;

  @SerializedName("name")
  private String name;

  @SerializedName("store_type")
  private Integer storeType;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getStoreType() {
    return storeType;
  }

  public void setStoreType(Integer storeType) {
    this.storeType = storeType;
  }
}
