/*
 * Adds a result field of type RegistrationInherit to ApiDto, read and written through a plain
 * getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.RegistrationInherit;

public class RegistrationInheritDto extends ApiDto {

    private RegistrationInherit result;

    public RegistrationInherit getResult() {
        return result;
    }

    public void setResult(RegistrationInherit result) {
        this.result = result;
    }
}
