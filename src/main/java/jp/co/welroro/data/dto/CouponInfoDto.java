/*
 * Adds a result field of type CouponInfo to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.CouponInfo;

public class CouponInfoDto extends ApiDto {

    private CouponInfo result;

    public CouponInfo getResult() {
        return result;
    }

    public void setResult(CouponInfo result) {
        this.result = result;
    }
}
