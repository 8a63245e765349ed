/*
 * Holds one notice from JSON, with its id, store id and store name, title, body, image paths,
 * display settings, publish time and a new flag. Parceler copies it as a bean through its getters
 * and setters. Three path getters turn a relative path into an absolute one by prefixing a host
 * from the system property jp.co.welroro.notice.host, pass the result through AppUtil.fromHtml,
 * and return "" for a null or empty path. The other getters return fields as stored.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import jp.co.welroro.util.AppUtil;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class Notice implements BaseModel {

  @SerializedName("id")
  private Integer id;

  @SerializedName("store_id")
  private Integer storeId;

  @SerializedName("store_name")
  private String storeName;

  @SerializedName("title")
  private String title;

  @SerializedName("contents")
  private String contents;

  @SerializedName("thumbnail_file_path")
  private String thumbnailFilePath;

  @SerializedName("image_file_path")
  private String imageFilePath;

  @SerializedName("display_type")
  private Integer displayType;

  @SerializedName("display_resource")
  private String displayResource;

  @SerializedName("publish_at")
  private String publishAt;

  /**
   * Integer, not int, so an absent is_new stays null, and the parcel wrapper keeps that null
   * through its -1 marker.
   */
  @SerializedName("is_new")
  private Integer isNew;

  public Notice() {
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getStoreId() {
    return storeId;
  }

  public void setStoreId(Integer storeId) {
    this.storeId = storeId;
  }

  public String getStoreName() {
    return storeName;
  }

  public void setStoreName(String storeName) {
    this.storeName = storeName;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContents() {
    return contents;
  }

  public void setContents(String contents) {
    this.contents = contents;
  }

  /**
   * Prefixes the host only when the stored path is non-empty and does not start with http. The
   * prefixed value is written back into the field, so later calls see the http form and do not
   * prefix again. Example: "/img/a.png" becomes the host followed by "/img/a.png", while null or
   * "" returns "". getImageFilePath and getDisplayResource follow the same steps.
   */
  public String getThumbnailFilePath() {
    if (thumbnailFilePath != null && thumbnailFilePath.length() > 0) {
      if (!thumbnailFilePath.startsWith("http")) {
        thumbnailFilePath = System.getProperty("jp.co.welroro.notice.host", "https://server.example") + thumbnailFilePath;
      }
    }
    // Checked again because the field may have just changed. The converted text is returned, while
    // the field keeps the unconverted prefixed path.
    if (thumbnailFilePath != null && thumbnailFilePath.length() > 0) {
      return AppUtil.fromHtml(thumbnailFilePath).toString();
    } else {
      return "";
    }
  }

  public void setThumbnailFilePath(String thumbnailFilePath) {
    this.thumbnailFilePath = thumbnailFilePath;
  }

  public String getImageFilePath() {
    if (imageFilePath != null && imageFilePath.length() > 0) {
      if (!imageFilePath.startsWith("http")) {
        imageFilePath = System.getProperty("jp.co.welroro.notice.host", "https://server.example") + imageFilePath;
      }
    }
    if (imageFilePath != null && imageFilePath.length() > 0) {
      return AppUtil.fromHtml(imageFilePath).toString();
    } else {
      return "";
    }
  }

  public void setImageFilePath(String imageFilePath) {
    this.imageFilePath = imageFilePath;
  }

  public Integer getDisplayType() {
    return displayType;
  }

  public void setDisplayType(Integer displayType) {
    this.displayType = displayType;
  }

  public String getDisplayResource() {
    if (displayResource != null && displayResource.length() > 0) {
      if (!displayResource.startsWith("http")) {
        displayResource = System.getProperty("jp.co.welroro.notice.host", "https://server.example") + displayResource;
      }
    }
    if (displayResource != null && displayResource.length() > 0) {
      return AppUtil.fromHtml(displayResource).toString();
    } else {
      return "";
    }
  }

  public void setDisplayResource(String displayResource) {
    this.displayResource = displayResource;
  }

  public String getPublishAt() {
    return publishAt;
  }

  public void setPublishAt(String publishAt) {
    this.publishAt = publishAt;
  }

  public Integer getIsNew() {
    return isNew;
  }

  public void setIsNew(Integer isNew) {
    this.isNew = isNew;
  }
}
