/*
 * Record of one transaction: date-time, type as a number and as text, a minus-sign string, amount,
 * running balance and shop name. Parceler copies it through these accessors in bean mode.
 */
package jp.co.welroro.data.model.entity;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)

public class History implements BaseModel {

    /**
     * No Gson annotations here, so any JSON mapping uses the field names as written.
     */
    private String dealDatetime;
    private String dealTypeStr;
    private String minusSign;
    /**
     * The three numeric fields are boxed Longs so that absent values stay null; the wrapper
     * encodes each null as -1.
     */
    private Long dealAmount;
    private Long dealType;
    private Long runningBalance;
    private String shopName;

    /**
     * A no-argument constructor is required because the wrapper's read builds a History with new
     * History() and then calls the setters.
     */
    public History() {

    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getDealDatetime() {
        return dealDatetime;
    }

    public void setDealDatetime(String dealDatetime) {
        this.dealDatetime = dealDatetime;
    }

    public Long getDealType() {
        return dealType;
    }

    public void setDealType(Long dealType) {
        this.dealType = dealType;
    }

    public String getDealTypeStr() {
        return dealTypeStr;
    }

    public void setDealTypeStr(String dealTypeStr) {
        this.dealTypeStr = dealTypeStr;
    }

    public String getMinusSign() {
        return minusSign;
    }

    public void setMinusSign(String minusSign) {
        this.minusSign = minusSign;
    }

    public Long getDealAmount() {
        return dealAmount;
    }

    public void setDealAmount(Long dealAmount) {
        this.dealAmount = dealAmount;
    }

    public Long getRunningBalance() {
        return runningBalance;
    }

    public void setRunningBalance(Long runningBalance) {
        this.runningBalance = runningBalance;
    }
}
