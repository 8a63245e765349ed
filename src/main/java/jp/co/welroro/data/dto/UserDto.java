package jp.co.welroro.data.dto;

import jp.co.welroro.data.model.entity.User;

/**
 * Response type carrying a User result, null until it is set.
 */
public class UserDto extends ApiDto {

    private User result;

    public User getResult() {
        return result;
    }

    public void setResult(User result) {
        this.result = result;
    }
}
