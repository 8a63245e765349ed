/*
 * Holds one store's details from JSON: address parts, contact, hours text, free text, image, type,
 * coordinates, a link and at most one flyer. Parceler copies it as a bean. Most getters return
 * fields as stored. getAddress joins the address parts, and getFreeSpace converts the free text on
 * each call. getFlyerCount and getFlyerData present the single flyer as a list of zero or one
 * item.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import jp.co.welroro.util.AppUtil;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class StoreInfo implements BaseModel {

  @SerializedName("id")
  private Integer id;

  /**
   * The text fields from name to tel start as "", so a store whose JSON lacks such a key returns
   * "" rather than null.
   */
  @SerializedName("name")
  private String name = "";

  @SerializedName("zip_code")
  private String zipCode = "";

  @SerializedName("prefecture")
  private String prefectures = "";

  @SerializedName("city")
  private String city = "";

  @SerializedName("building_name")
  private String buildingName = "";

  @SerializedName("sales_time_holiday")
  private String salesTimeHoliday = "";

  @SerializedName("tel")
  private String tel = "";

  @SerializedName("free_space")
  private String freeSpace;

  @SerializedName("image_file_path")
  private String imageFilePath;

  @SerializedName("store_type")
  private Integer storeType;

  @SerializedName("longitude")
  private Double longitude;

  @SerializedName("latitude")
  private Double latitude;

  @SerializedName("flyer")
  private Flyer flyer;

  @SerializedName("url")
  private String url;


  public StoreInfo() {
  }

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

  public String getZipCode() {
    return zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public String getPrefectures() {
    return prefectures;
  }

  public void setPrefectures(String prefectures) {
    this.prefectures = prefectures;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getBuildingName() {
    return buildingName;
  }

  public void setBuildingName(String buildingName) {
    this.buildingName = buildingName;
  }

  /**
   * Joins prefecture, city and building name with no separator; an unset part adds nothing because
   * it starts as "". Example: prefectures "A", city "B" and buildingName "" give "AB".
   */
  public String getAddress() {
    return prefectures + city + buildingName;
  }

  public String getSalesTimeHoliday() {
    return salesTimeHoliday;
  }

  public void setSalesTimeHoliday(String salesTimeHoliday) {
    this.salesTimeHoliday = salesTimeHoliday;
  }

  public String getTel() {
    return tel;
  }

  public void setTel(String tel) {
    this.tel = tel;
  }

  /**
   * Converts a copy on every call and leaves the field unchanged. If the conversion throws, the
   * error is printed and the unconverted text, possibly null, is returned.
   */
  public String getFreeSpace() {
    String freeSpaceText = freeSpace;
    try {
      // フォントサイズを変更するタグを変換
      freeSpaceText = AppUtil.fontsizeTagConverter(freeSpaceText);
    } catch (Exception e) {
      System.out.println("fontsizeConverter e : " + e);
    }
    return freeSpaceText;
  }

  public void setFreeSpace(String freeSpace) {
    this.freeSpace = freeSpace;
  }

  public String getImageFilePath() {
    return imageFilePath;
  }

  public void setImageFilePath(String imageFilePath) {
    this.imageFilePath = imageFilePath;
  }


  public Double getLongitude() {
    return longitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }


  public Double getLatitude() {
    return latitude;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }


  public Flyer getFlyer() {
    return flyer;
  }

  public void setFlyer(Flyer flyer) {
    this.flyer = flyer;
  }

  /**
   * Returns 0 or 1, since a store holds a single flyer.
   */
  public Integer getFlyerCount() {
    if (flyer != null) {
      return 1;
    }
    return 0;
  }

  /**
   * position is ignored, so any index returns the one flyer, which fits a count of at most 1.
   */
  public Flyer getFlyerData(int position) {
    return flyer;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public Integer getStoreType() {
    return storeType;
  }

  public void setStoreType(Integer storeType) {
    this.storeType = storeType;
  }
}
