/*
 * Adds a result field of type CouponWrapper to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.CouponWrapper;

public class CouponDto extends ApiDto {
    private CouponWrapper result;

    public CouponWrapper getResult() {
        return result;
    }

    public void setResult(CouponWrapper result) {
        this.result = result;
    }
}
