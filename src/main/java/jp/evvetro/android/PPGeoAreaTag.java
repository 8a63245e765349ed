package jp.evvetro.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ジオエリアに付いたタグです。親の結果はパーセルに含めません。
 */
public class PPGeoAreaTag implements Parcelable {
    private final String tagId;
    private final String tagName;
    private PPGeoAreaResult parentGeoAreaResult;

    public PPGeoAreaTag(String tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }

    public String getTagId() { return tagId; }
    public String getTagName() { return tagName; }
    public PPGeoAreaResult getParentGeoAreaResult() { return parentGeoAreaResult; }
    public void setParentGeoAreaResult(PPGeoAreaResult parent) { this.parentGeoAreaResult = parent; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeString(tagName);
    }

    public static final Creator<PPGeoAreaTag> CREATOR = new Creator<PPGeoAreaTag>() {
        @Override
        public PPGeoAreaTag createFromParcel(Parcel in) { return new PPGeoAreaTag(in.readString(), in.readString()); }

        @Override
        public PPGeoAreaTag[] newArray(int size) { return new PPGeoAreaTag[size]; }
    };
}
