/*
 * Adds a result field of type FlayerWrapper to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.FlayerWrapper;

public class FlyerDto extends ApiDto {

    private FlayerWrapper result;

    public FlayerWrapper getResult() {
        return result;
    }

    public void setResult(FlayerWrapper result) {
        this.result = result;
    }
}
