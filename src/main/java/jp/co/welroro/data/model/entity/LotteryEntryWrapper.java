/*
 * Holds the list Gson reads from the "entries" key. The list stays null, rather than empty, when
 * that key is missing.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LotteryEntryWrapper implements BaseModel {

    @SerializedName(value = "entries")
    private List<LotteryEntry> lotteryEntryList;

    public List<LotteryEntry> getLotteryEntryList() {
        return lotteryEntryList;
    }

    public void setLotteryEntryList(List<LotteryEntry> lotteryEntryList) {
        this.lotteryEntryList = lotteryEntryList;
    }
}
