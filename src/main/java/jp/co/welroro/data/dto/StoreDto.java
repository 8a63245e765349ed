/*
 * Adds a result field of type StoreWrapper to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.StoreWrapper;

public class StoreDto extends ApiDto {

    private StoreWrapper result;

    public StoreWrapper getResult() {
        return result;
    }

    public void setResult(StoreWrapper result) {
        this.result = result;
    }
}
