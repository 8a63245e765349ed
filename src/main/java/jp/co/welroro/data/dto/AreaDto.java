/*
 * Adds a result field of type AreaWrapper to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.AreaWrapper;

public class AreaDto extends ApiDto {

    private AreaWrapper result;

    public AreaWrapper getResult() {
        return result;
    }

    public void setResult(AreaWrapper result) {
        this.result = result;
    }

}
