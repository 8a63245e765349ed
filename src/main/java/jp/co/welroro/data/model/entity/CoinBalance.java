/*
 * Gson-mapped snapshot of a coin balance, the text of the last-use date, a day count tied to that
 * last use, and the uuid it belongs to.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

public class CoinBalance implements BaseModel {
    /**
     * The int fields are primitives, so a key missing from the JSON leaves them at 0 rather than
     * null.
     */
    @SerializedName("coin_balance")
    private int coinBalance;
    /**
     * Kept as the raw string from the server; unlike CoinHistory.getDate, no reformatting is
     * applied on read.
     */
    @SerializedName("last_use_date")
    private String lastUseDate;
    @SerializedName("expiration_day_from_last_use")
    private int expirationDayFromLastUse;
    @SerializedName("uuid")
    private String uuid;

    public int getCoinBalance() {
        return coinBalance;
    }

    public void setCoinBalance(int coinBalance) {
        this.coinBalance = coinBalance;
    }

    public String getLastUseDate() {
        return lastUseDate;
    }

    public void setLastUseDate(String lastUseDate) {
        this.lastUseDate = lastUseDate;
    }

    public int getExpirationDayFromLastUse() {
        return expirationDayFromLastUse;
    }

    public void setExpirationDayFromLastUse(int expirationDayFromLastUse) {
        this.expirationDayFromLastUse = expirationDayFromLastUse;
    }

    public static CoinBalance getInstance() {
        return new CoinBalance();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }
}
