/*
 * Adds a result field of type CoinHistoryWrapper to ApiDto, read and written through a plain
 * getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.CoinHistoryWrapper;

public class CoinHistoryDto extends ApiDto {

    private CoinHistoryWrapper result;

    public CoinHistoryWrapper getResult() {
        return result;
    }

    public void setResult(CoinHistoryWrapper result) {
        this.result = result;
    }
}
