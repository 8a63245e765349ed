package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CouponWrapper implements BaseModel {

    @SerializedName(value = "coupons")
    private List<Coupon> list;

    /**
     * Null when the response has no "coupons" key; an empty array gives an empty list.
     */
    public List<Coupon> getCouponList() {
        return list;
    }
}
