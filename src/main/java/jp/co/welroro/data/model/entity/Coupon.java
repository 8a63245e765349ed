/*
 * Gson-mapped coupon with boxed Integer ids and flags and string text fields, also sent through
 * Android parcels; with BEAN serialization, Parceler goes through the getters and setters. Most
 * accessors are plain, but getImageFilePath rewrites its value, turning a relative path into a
 * full address.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import jp.co.welroro.util.AppUtil;

import org.parceler.Parcel;

/**
 * Model Class for Coupon
 */
@Parcel(Parcel.Serialization.BEAN)
public class Coupon implements BaseModel {

    /**
     * The Integer fields are boxed and stay null when the JSON omits them.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("category")
    private Integer category;
    @SerializedName("usage_limit")
    private Integer usageLimit;
    @SerializedName("prise_coin")
    private Integer priseCoin;
    @SerializedName("store_id")
    private Integer storeId;
    @SerializedName("store_name")
    private String storeName;
    @SerializedName("title")
    private String title;
    @SerializedName("use_terms")
    private String useTerms;
    @SerializedName("image_file_path")
    private String imageFilePath;
    /**
     * The three date-like strings start as empty strings, so they are null only when the JSON
     * carries an explicit null or a setter is given one.
     */
    @SerializedName("valid_from")
    private String validFrom = "";
    @SerializedName("valid_to")
    private String validTo = "";
    @SerializedName("is_reserved")
    private Integer isReserved;
    @SerializedName("publish_at")
    private String publishAt = "";

    @SerializedName("is_new")
    private Integer isNew;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public Integer getUsageLimit() {
        return usageLimit;
    }

    public void setUsageLimit(Integer usageLimit) {
        this.usageLimit = usageLimit;
    }

    public Integer getPriseCoin() {
        return priseCoin;
    }

    public void setPriseCoin(Integer priseCoin) {
        this.priseCoin = priseCoin;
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

    public String getUseTerms() {
        return useTerms;
    }

    public void setUseTerms(String useTerms) {
        this.useTerms = useTerms;
    }

    /**
     * Builds the displayed image address. A non-empty path that does not start with http gets a
     * host prepended, taken from the system property jp.co.welroro.coupon.host or a built-in
     * default. The result is stored back in the field, so the next call sees the http prefix and
     * adds nothing. The value then goes through AppUtil.fromHtml and its string form is returned;
     * a null or empty path returns an empty string.
     */
    public String getImageFilePath() {
        // For example, a stored path /img/a.png becomes the host followed by /img/a.png, while
        // http and https addresses are kept as they are.
        if (imageFilePath != null && imageFilePath.length() > 0 && !imageFilePath.startsWith("http")) {
            imageFilePath = System.getProperty("jp.co.welroro.coupon.host", "https://api.example") + imageFilePath;
        }

        if (imageFilePath != null && imageFilePath.length() > 0) {
            return AppUtil.fromHtml(imageFilePath).toString();
        }

        return "";
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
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

    public Integer getIsReserved() {
        return isReserved;
    }

    public void setIsReserved(Integer isReserved) {
        this.isReserved = isReserved;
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
