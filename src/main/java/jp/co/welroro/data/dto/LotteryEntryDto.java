/*
 * Adds a result field of type LotteryEntryWrapper to ApiDto, read and written through a plain
 * getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.LotteryEntryWrapper;

public class LotteryEntryDto extends ApiDto {

    private LotteryEntryWrapper result;

    public LotteryEntryWrapper getResult() {
        return result;
    }

    public void setResult(LotteryEntryWrapper result) {
        this.result = result;
    }
}
