package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * A store of the store list. id null stands for "all stores"; favorite is set by the client from
 * the favourite list.
 */
@Parcel(Parcel.Serialization.BEAN)
public class Store implements BaseModel {

  @SerializedName("id")
  private Integer id;

  @SerializedName("name")
  private String name;

  @SerializedName("store_type")
  private Integer storeType;

  private transient boolean favorite;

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

  public boolean getFavorite() {
    return favorite;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }
}
