/*
 * Adds a result field of type CheckLotteryEntry to ApiDto, the same type CheckLotteryEntryDao
 * loads.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.CheckLotteryEntry;

public class CheckLotteryEntryDto extends ApiDto {

    private CheckLotteryEntry result;

    public CheckLotteryEntry getResult() {
        return result;
    }

    public void setResult(CheckLotteryEntry result) {
        this.result = result;
    }
}
