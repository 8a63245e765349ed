package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryWrapper implements BaseModel {

    @SerializedName(value = "categories")
    private List<Category> list;

    /**
     * Null when the response has no "categories" key; an empty array gives an empty list.
     */
    public List<Category> getCategoryList() {
        return list;
    }
}
