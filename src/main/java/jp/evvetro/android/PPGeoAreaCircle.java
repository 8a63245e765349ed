package jp.evvetro.android;

import android.location.Location;
import android.os.Parcel;

/**
 * 円形ジオエリアです。親エリアを持つことがあります。
 */
public class PPGeoAreaCircle extends PPGeoArea {
    private final PPGeoAreaCircle parent;
    private final Location location;
    private final int radius;

    public PPGeoAreaCircle(String geoAreaId, String name, PPGeoAreaCircle parent, Location location, int radius) {
        super(geoAreaId, name, null);
        this.parent = parent;
        this.location = location;
        this.radius = radius;
    }

    private PPGeoAreaCircle(Parcel in) {
        super(in);
        parent = in.readParcelable(PPGeoAreaCircle.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        radius = in.readInt();
    }

    public PPGeoAreaCircle getParent() { return parent; }
    public Location getLocation() { return location; }
    /** @return 半径（メートル） */
    public int getRadius() { return radius; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(parent, flags);
        dest.writeParcelable(location, flags);
        dest.writeInt(radius);
    }

    public static final Creator<PPGeoAreaCircle> CREATOR = new Creator<PPGeoAreaCircle>() {
        @Override
        public PPGeoAreaCircle createFromParcel(Parcel in) { return new PPGeoAreaCircle(in); }

        @Override
        public PPGeoAreaCircle[] newArray(int size) { return new PPGeoAreaCircle[size]; }
    };
}
