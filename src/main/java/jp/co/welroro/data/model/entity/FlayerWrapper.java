/*
 * Gson envelope whose only field takes the array under the JSON key flyers; the list is null when
 * that key is absent.
 */
package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wrapper Class for Flyer
 */
public class FlayerWrapper implements BaseModel {
    @SerializedName("flyers")
    private List<Flyer> flyerList;

    public List<Flyer> getFlyerList() {
        return flyerList;
    }

    public void setFlyerList(final List<Flyer> flyerList) {
        this.flyerList = flyerList;
    }
}
