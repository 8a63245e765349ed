package jp.evvetro.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * ジオエリア（円形・多角形）の共通部分です。
 */
public abstract class PPGeoArea implements Parcelable {
    private final String geoAreaId;
    private final String name;
    private final List<PPGeoAreaTag> tags;

    protected PPGeoArea(String geoAreaId, String name, List<PPGeoAreaTag> tags) {
        this.geoAreaId = geoAreaId;
        this.name = name;
        this.tags = tags != null ? tags : new ArrayList<PPGeoAreaTag>();
    }

    protected PPGeoArea(Parcel in) {
        this(in.readString(), in.readString(), in.createTypedArrayList(PPGeoAreaTag.CREATOR));
    }

    public String getGeoAreaId() { return geoAreaId; }
    public String getName() { return name; }
    public List<PPGeoAreaTag> getTags() { return tags; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(geoAreaId);
        dest.writeString(name);
        dest.writeTypedList(tags);
    }
}
