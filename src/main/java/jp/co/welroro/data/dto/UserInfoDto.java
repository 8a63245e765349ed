/*
 * Adds a result field of type RegistInfo to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.RegistInfo;

public class UserInfoDto extends ApiDto {

    private RegistInfo result;

    public RegistInfo getResult() {
        return result;
    }

    public void setResult(RegistInfo result) {
        this.result = result;
    }
}
