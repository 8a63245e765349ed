/*
 * Adds a result field of type CoinBalance to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.CoinBalance;

public class CoinBalanceDto extends ApiDto {
    private CoinBalance result;

    public CoinBalance getResult() {
        return result;
    }

    public void setResult(CoinBalance result) {
        this.result = result;
    }

}
