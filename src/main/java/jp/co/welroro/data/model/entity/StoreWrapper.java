package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreWrapper implements BaseModel {

    @SerializedName(value = "stores")
    private List<Store> list;

    /**
     * Null when the response has no "stores" key; an empty array gives an empty list.
     */
    public List<Store> getStoreList() {
        return list;
    }
}
