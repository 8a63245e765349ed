/*
 * Two public string fields, which Gson maps to client_assertion_type and client_assertion.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

public class IReceiptTokenRequest implements BaseModel {

    @SerializedName(value = "client_assertion_type")
    public String ClientAssertionType;

    @SerializedName(value = "client_assertion")
    public String ClientAssertion;
}
