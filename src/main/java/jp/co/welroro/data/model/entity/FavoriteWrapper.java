package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoriteWrapper implements BaseModel {

    @SerializedName(value = "favorites")
    private List<Favorite> list;

    /**
     * Null when the response has no "favorites" key; an empty array gives an empty list.
     */
    public List<Favorite> getFavoriteList() {
        return list;
    }
}
