package jp.co.welroro.notification;

import com.google.gson.annotations.SerializedName;

/**
 * What a push points at, read with Gson from the push payload "com.nifcloud.mbaas.Data":
 * status 1 a news item, 2 a coupon, 3 a flyer; id is the item's id.
 */
public class CategoryInfo {

    @SerializedName("status")
    private int status;

    @SerializedName("id")
    private int id;

    public int getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }
}
