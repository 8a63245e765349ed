/*
 * Gson-mapped result that pairs a uuid with one boolean flag read from the JSON key
 * "lottery_history".
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

public class CheckLotteryEntry implements BaseModel {
    @SerializedName("uuid")
    private String uuid;
    /**
     * This is a primitive boolean, so it reads false when the key is missing from the JSON.
     */
    @SerializedName("lottery_history")
    private boolean isLotteryEntryAvailable;

    /**
     * Returns a fresh empty instance on each call; nothing is shared or cached.
     */
    public static CheckLotteryEntry getInstance() {
        return new CheckLotteryEntry();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public boolean isLotteryEntryAvailable() {
        return isLotteryEntryAvailable;
    }

    public void setLotteryEntryAvailable(final boolean isLotteryEntryAvailable) {
        this.isLotteryEntryAvailable = isLotteryEntryAvailable;
    }
}
