/*
 * Adds a result field of type CoinBalance to ApiDto, the same result type as CoinBalanceDto.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.CoinBalance;

public class ReadFlyerDto extends ApiDto {

    private CoinBalance result;

    public CoinBalance getResult() {
        return result;
    }

    public void setResult(CoinBalance result) {
        this.result = result;
    }
}
