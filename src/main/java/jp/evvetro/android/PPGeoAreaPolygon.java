package jp.evvetro.android;

import android.location.Location;
import android.os.Parcel;

import java.util.List;

/**
 * 多角形ジオエリアです。頂点を順に持ちます。
 */
public class PPGeoAreaPolygon extends PPGeoArea {
    private final List<Location> locations;

    public PPGeoAreaPolygon(String geoAreaId, String name, List<PPGeoAreaTag> tags, List<Location> locations) {
        super(geoAreaId, name, tags);
        this.locations = locations;
    }

    private PPGeoAreaPolygon(Parcel in) {
        super(in);
        locations = in.createTypedArrayList(Location.CREATOR);
    }

    public List<Location> getLocations() { return locations; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(locations);
    }

    public static final Creator<PPGeoAreaPolygon> CREATOR = new Creator<PPGeoAreaPolygon>() {
        @Override
        public PPGeoAreaPolygon createFromParcel(Parcel in) { return new PPGeoAreaPolygon(in); }

        @Override
        public PPGeoAreaPolygon[] newArray(int size) { return new PPGeoAreaPolygon[size]; }
    };
}
