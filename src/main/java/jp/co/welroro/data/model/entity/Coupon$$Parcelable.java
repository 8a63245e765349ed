/*
 * Carries a Coupon through an Android Parcel, writing its fields via getters and rebuilding it via
 * setters. write and read must treat the same fields in the same order, so a field added to Coupon
 * needs a matching step at the same spot in both. Each nullable Integer is written as a marker: -1
 * for null, or 1 followed by the value. An IdentityCollection gives each coupon an int key, so a
 * coupon seen again in the same pass is sent as its key alone.
 */
package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Coupon$$Parcelable implements Parcelable, ParcelWrapper<Coupon> {

    private Coupon coupon$$0;

    public Coupon$$Parcelable(Coupon coupon) {
        this.coupon$$0 = coupon;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Uses a fresh identity map for each top-level write, so keys only match within this one
        // pass.
        write(coupon$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Coupon coupon, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key other than -1 means the coupon was already written in this pass, so only the key
        // is sent.
        int identity = identityMap.getKey(coupon);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(coupon));
        if (coupon.getUsageLimit() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(coupon.getUsageLimit().intValue());
        }
        if (coupon.getIsReserved() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(coupon.getIsReserved().intValue());
        }
        parcel.writeString(coupon.getPublishAt());
        // Uses Coupon.getImageFilePath, which turns null into an empty string and prefixes a host
        // to relative paths, so the reader receives that adjusted value.
        parcel.writeString(coupon.getImageFilePath());
        parcel.writeString(coupon.getValidFrom());
        if (coupon.getIsNew() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(coupon.getIsNew().intValue());
        }
        if (coupon.getStoreId() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(coupon.getStoreId().intValue());
        }
        parcel.writeString(coupon.getTitle());
        parcel.writeString(coupon.getStoreName());
        if (coupon.getId() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(coupon.getId().intValue());
        }
        if (coupon.getPriseCoin() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(coupon.getPriseCoin().intValue());
        }
        if (coupon.getCategory() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(coupon.getCategory().intValue());
        }
        parcel.writeString(coupon.getUseTerms());
        parcel.writeString(coupon.getValidTo());
    }

    @Override
    public Coupon getParcel() {
        return this.coupon$$0;
    }

    public static final Creator<Coupon$$Parcelable> CREATOR = new Creator<Coupon$$Parcelable>() {
        @Override
        public Coupon$$Parcelable createFromParcel(Parcel parcel) {
            // Android looks this CREATOR up by name; it decodes with a fresh identity map,
            // matching writeToParcel.
            return new Coupon$$Parcelable(Coupon$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Coupon$$Parcelable[] newArray(int size) {
            return new Coupon$$Parcelable[size];
        }
    };

    public static Coupon read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // An unseen key means full field data follows; a known key means the coupon was already
        // decoded earlier in this pass.
        if (!identityMap.containsKey(identity)) {
            int key = identityMap.reserve();
            Coupon coupon = new Coupon();
            identityMap.put(key, coupon);
            // The first readInt takes the marker, and the second runs only when the marker is not
            // negative: -1 gives null with nothing more read, while 1 then 42 gives 42.
            coupon.setUsageLimit(parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt()));
            coupon.setIsReserved(parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt()));
            coupon.setPublishAt(parcel.readString());
            coupon.setImageFilePath(parcel.readString());
            coupon.setValidFrom(parcel.readString());
            coupon.setIsNew(parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt()));
            coupon.setStoreId(parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt()));
            coupon.setTitle(parcel.readString());
            coupon.setStoreName(parcel.readString());
            coupon.setId(parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt()));
            coupon.setPriseCoin(parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt()));
            coupon.setCategory(parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt()));
            coupon.setUseTerms(parcel.readString());
            coupon.setValidTo(parcel.readString());
            identityMap.put(identity, coupon);
            return coupon;
        } else if (identityMap.isReserved(identity)) {
            // The key is known but still marked reserved, so reading stops with
            // ParcelerRuntimeException instead of returning an incomplete coupon.
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        } else {
            return (Coupon) identityMap.get(identity);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
