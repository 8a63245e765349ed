/*
 * Three public fields filled by Gson from token_type, access_token and expires_in. A missing
 * expires_in leaves the long at 0.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

public class IReceiptTokenResponse implements BaseModel {

    @SerializedName(value = "token_type")
    public String token_type;

    @SerializedName(value = "access_token")
    public String access_token;

    @SerializedName(value = "expires_in")
    public long expires_in;
}
