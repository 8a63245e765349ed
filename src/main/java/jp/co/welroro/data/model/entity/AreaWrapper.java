package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreaWrapper implements BaseModel {

    @SerializedName(value = "areas")
    private List<Area> list;

    /**
     * Null when the response has no "areas" key; an empty array gives an empty list.
     */
    public List<Area> getAreaList() {
        return list;
    }
}
