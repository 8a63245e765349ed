/*
 * Adds a result field of type FavoriteWrapper to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.FavoriteWrapper;

public class FavoriteDto extends ApiDto {

    private FavoriteWrapper result;

    public FavoriteWrapper getResult() {
        return result;
    }

    public void setResult(FavoriteWrapper result) {
        this.result = result;
    }
}
