/*
 * A balance and a last-use date. Gson reads the balance from the JSON key "monayBalance";
 * lastUseDate has no annotation, so it uses its field name. Parceler copies both through the
 * accessors.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)

public class MoneyBalance implements BaseModel {

    @SerializedName(value = "monayBalance")
    private Long moneyBalance;

    private String lastUseDate;

    public Long getMoneyBalance() {
        return moneyBalance;
    }

    public void setMoneyBalance(Long moneyBalance) {
        this.moneyBalance = moneyBalance;
    }

    public String getLastUseDate() {
        return lastUseDate;
    }

    public void setLastUseDate(String lastUseDate) {
        this.lastUseDate = lastUseDate;
    }
}
