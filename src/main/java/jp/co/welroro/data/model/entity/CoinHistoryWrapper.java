package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoinHistoryWrapper implements BaseModel {

    @SerializedName(value = "histories")
    private List<CoinHistory> list;

    /**
     * Null when the response has no "histories" key; an empty array gives an empty list.
     */
    public List<CoinHistory> getHistoryList() {
        return list;
    }
}
