package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A store area; its id is sent as the store group id of the store list.
 */
public class Area implements BaseModel {

  @SerializedName("id")
  private Integer id;

  @SerializedName("name")
  private String name;

  public Integer getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
