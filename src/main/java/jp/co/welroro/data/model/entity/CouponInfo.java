/*
 * Gson-mapped coupon details using the same JSON keys as Coupon for the shared fields, plus
 * contents and coupon_token but without is_new. Every accessor is plain: values come back exactly
 * as parsed or set, with no defaults, host prefixing or parcel support.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Model Information for Coupon
 */
public class CouponInfo implements BaseModel {

    /**
     * Boxed Integers stay null when their keys are missing.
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
     * Unlike in Coupon, valid_from, valid_to and publish_at have no empty-string default, so a
     * missing key leaves them null.
     */
    @SerializedName("valid_from")
    private String validFrom;
    @SerializedName("valid_to")
    private String validTo;
    @SerializedName("publish_at")
    private String publishAt;
    @SerializedName("is_reserved")
    private Integer isReserved;
    /**
     * Text body stored under the JSON key contents and passed through untouched.
     */
    @SerializedName("contents")
    private String contents;
    /**
     * Stored as received; nothing here checks or transforms the token.
     */
    @SerializedName("coupon_token")
    private String couponToken;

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
     * Returns the raw stored path with no host added, so a relative path stays relative, unlike
     * Coupon.getImageFilePath.
     */
    public String getImageFilePath() {
        return imageFilePath;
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

    /**
     * This is an Integer, not a boolean, so callers compare its value rather than test a flag; it
     * is null when the key is absent.
     */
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

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getCouponToken() {
        return couponToken;
    }

    public void setCouponToken(String couponToken) {
        this.couponToken = couponToken;
    }
}
