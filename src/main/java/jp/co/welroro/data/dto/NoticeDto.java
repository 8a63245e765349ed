/*
 * Adds a result field of type NoticeWrapper to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.NoticeWrapper;

public class NoticeDto extends ApiDto {

    private NoticeWrapper result;

    public NoticeWrapper getResult() {
        return result;
    }

    public void setResult(NoticeWrapper result) {
        this.result = result;
    }
}
