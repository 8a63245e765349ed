/*
 * Flyer data that Gson fills from the snake_case JSON keys and that Parceler copies through its
 * getters and setters. Two getters, one for the thumbnail path and one for the display resource,
 * turn a relative path into an absolute one. Each prefixes a host taken from the system property
 * jp.co.welroro.flyer.host, which has a built-in default, and stores the result back in the field.
 * It then returns the value after passing it through AppUtil.fromHtml.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import jp.co.welroro.util.AppUtil;

import org.parceler.Parcel;

/**
 * BEAN mode makes the wrapper use these accessors, so the path rewriting in the getters also
 * happens when a Flyer is parcelled.
 */
@Parcel(Parcel.Serialization.BEAN)

public class Flyer implements BaseModel {

    @SerializedName(value = "display_resource")
    private String displayResource;

    @SerializedName("display_type")
    private int displayType;

    @SerializedName("store_name")
    private String storeName;

    @SerializedName(value = "thumbnail_file_path")
    private String thumbnailFilePath;

    @SerializedName(value = "valid_from")
    private String validFrom;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "id")
    private int id;

    @SerializedName(value = "store_id")
    private String storeId;

    @SerializedName(value = "valid_to")
    private String validTo;

    /**
     * Boxed so that a missing is_new stays null; the wrapper writes null as a lone -1.
     */
    @SerializedName(value = "is_new")
    private Integer isNew;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null or empty gives "". Example: a stored "/img/a.jpg" becomes the host followed by
     * "/img/a.jpg", while a value that already starts with "http" is kept as is.
     */
    public String getThumbnailFilePath() {
        // Relative paths are resolved against the server host
        if (thumbnailFilePath != null && thumbnailFilePath.length() > 0 &&
                !thumbnailFilePath.startsWith("http")) {
            // The result is written back to the field. When the host starts with "http", later
            // calls skip the prefix step instead of adding the host twice.
            thumbnailFilePath = System.getProperty("jp.co.welroro.flyer.host", "https://flyer-host.example") + thumbnailFilePath;
        }

        if (thumbnailFilePath != null && thumbnailFilePath.length() > 0) {
            return AppUtil.fromHtml(thumbnailFilePath).toString();
        }

        return "";
    }

    public void setThumbnailFilePath(String thumbnailFilePath) {
        this.thumbnailFilePath = thumbnailFilePath;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * Unlike the thumbnail getter, this one returns null or empty exactly as stored instead of
     * turning it into "".
     */
    public String getDisplayResource() {

        // Relative paths are resolved against the server host
        if (displayResource != null && displayResource.length() > 0 &&
                !displayResource.startsWith("http")) {
            displayResource = System.getProperty("jp.co.welroro.flyer.host", "https://flyer-host.example") + displayResource;
        }

        if (displayResource != null && displayResource.length() > 0) {
            return AppUtil.fromHtml(displayResource).toString();
        }

        return displayResource;
    }

    public void setDisplayResource(String displayResource) {
        this.displayResource = displayResource;
    }

    public Integer getIsNew() {
        return isNew;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }
}
