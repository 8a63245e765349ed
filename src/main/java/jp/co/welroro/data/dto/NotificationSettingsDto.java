/*
 * Adds a result field of type NotificationSettings to ApiDto, read and written through a plain
 * getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.NotificationSettings;

public class NotificationSettingsDto extends ApiDto {

    private NotificationSettings result;
    public NotificationSettings getResult() {
        return result;
    }

    public void setResult(NotificationSettings result) {
        this.result = result;
    }
}
