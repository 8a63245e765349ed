/*
 * Holds a mail address and a terminal type, which Gson writes under the keys mail_address and
 * terminal_type.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

public class ForgotPassword implements BaseModel {

    @SerializedName(value = "mail_address")
    private String targetMailAddress;

    @SerializedName(value = "terminal_type")
    private int terminalType;

    public int getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public ForgotPassword() {
    }

    /**
     * Returns a new empty instance on every call; both fields keep their defaults until set.
     */
    public static ForgotPassword getInstance() {
        return new ForgotPassword();
    }

    public String getTargetMailAddress() {
        return targetMailAddress;
    }

    public void setTargetMailAddress(String targetMailAddress) {
        this.targetMailAddress = targetMailAddress;
    }
}
