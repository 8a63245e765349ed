/*
 * Adds a result field of type Notice to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.Notice;

public class NoticeInfoDto extends ApiDto {

    private Notice result;

    public Notice getResult() {
        return result;
    }

    public void setResult(Notice result) {
        this.result = result;
    }
}
