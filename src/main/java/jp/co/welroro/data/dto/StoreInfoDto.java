/*
 * Adds a result field of type StoreInfo to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.StoreInfo;

public class StoreInfoDto extends ApiDto {

    private StoreInfo result;


    public StoreInfo getResult() {
        return result;
    }

    public void setResult(StoreInfo result) {
        this.result = result;
    }
}
