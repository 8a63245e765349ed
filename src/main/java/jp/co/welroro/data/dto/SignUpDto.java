/*
 * Adds a result field of type SignUp to ApiDto, with a plain getter and setter.
 */
package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.SignUp;

public class SignUpDto extends ApiDto {

    private SignUp result;

    public SignUp getResult() {
        return result;
    }

    public void setResult(SignUp result) {
        this.result = result;
    }
}
