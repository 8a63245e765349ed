/*
 * Adds a result field of type LotteryCheck to ApiDto, the same type LotteryDao saves.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.LotteryCheck;

public class LotteryCheckDto extends ApiDto {

    private LotteryCheck result;

    public LotteryCheck getResult() {
        return result;
    }

    public void setResult(LotteryCheck result) {
        this.result = result;
    }
}
