package jp.co.welroro.data.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every API response: a status code, the server's message and, in the subclasses, the
 * result. type is set by the client only, to tell results apart; it is not part of the JSON.
 */
public class ApiDto implements BaseDto {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    private transient Type type;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Status codes the server sends: 200 success, 400 a request it could not handle, 401 a user
     * it does not know. Any other code reads as REQUEST_ERR.
     */
    public enum Status {
        SUCCESS(200),
        REQUEST_ERR(400),
        AUTH_ERR(401);

        private final int code;

        Status(int code) {
            this.code = code;
        }

        public static Status toStatus(int status) {
            for (Status value : values()) {
                if (value.code == status) {
                    return value;
                }
            }
            return REQUEST_ERR;
        }
    }

    public enum Type {
        FAVORITE,
        STORE
    }
}
