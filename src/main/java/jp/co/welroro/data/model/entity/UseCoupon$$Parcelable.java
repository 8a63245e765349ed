/*
 * Converts a UseCoupon to and from an Android Parcel. The wrapper holds one instance:
 * writeToParcel passes it to the static write, and CREATOR passes an incoming parcel to the static
 * read. Both directions use an IdentityCollection that gives each instance a number, so a repeated
 * reference is stored as that number alone and read back as the same object. The five properties
 * travel in one fixed order, and write and read must keep that order in step.
 */
package jp.co.welroro.data.model.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UseCoupon$$Parcelable
    implements Parcelable, ParcelWrapper<jp.co.welroro.data.model.entity.UseCoupon>
{

    private jp.co.welroro.data.model.entity.UseCoupon coupon$$0;
    @SuppressWarnings("UnusedDeclaration")
    public final static Parcelable.Creator<UseCoupon$$Parcelable> CREATOR = new Parcelable.Creator<UseCoupon$$Parcelable>() {


        @Override
        public UseCoupon$$Parcelable createFromParcel(Parcel parcel$$0) {
            // Each top-level read starts with a fresh identity map, so shared references are
            // matched only within one parcel.
            return new UseCoupon$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public UseCoupon$$Parcelable[] newArray(int size) {
            return new UseCoupon$$Parcelable[size] ;
        }
    }
    ;

    public UseCoupon$$Parcelable(jp.co.welroro.data.model.entity.UseCoupon coupon$$2) {
        coupon$$0 = coupon$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$1, int flags) {
        write(coupon$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(jp.co.welroro.data.model.entity.UseCoupon objectToWrite, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        // getKey returns -1 for an object not yet written in this pass. Any other value marks a
        // second reference, which is written as that number alone.
        int identity$$0 = identityMap$$0 .getKey(objectToWrite);
        if (identity$$0 != (-1)) {
            parcel$$1 .writeInt(identity$$0);
            return;
        } else {
            // For a new instance, register it and write its number first, so that read can
            // recognise later references to it.
            int twinning$$0 = (identityMap$$0 .put(objectToWrite));
                parcel$$1 .writeInt(twinning$$0);
                // The order here is useResult, mainImageFileName, mainImage, usedDate,
                // restUsableCount. read consumes them in the same order, so adding a property
                // means changing both methods together.
                parcel$$1 .writeString(((java.lang.String) objectToWrite .getUseResult()));
                parcel$$1 .writeString(((java.lang.String) objectToWrite .getMainImageFileName()));
                // The Bitmap is written as a nested Parcelable, and read restores it with this
                // class's loader.
                parcel$$1 .writeParcelable((((android.os.Parcelable)(objectToWrite.getMainImage()))), flags);
                parcel$$1 .writeString(((java.lang.String) objectToWrite .getUsedDate()));
                parcel$$1 .writeString(((java.lang.String) objectToWrite .getRestUsableCount()));
                return;
        }
    }

    @Override
    public jp.co.welroro.data.model.entity.UseCoupon getParcel() {
        return coupon$$0;
    }

    public static jp.co.welroro.data.model.entity.UseCoupon read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
        // The leading int is the instance number that write put first.
        int identity$$1 = parcel$$2 .readInt();
        jp.co.welroro.data.model.entity.UseCoupon coupon;
        int key = identity$$1;
        if (identityMap$$1 .containsKey(key)) {
            // A reserved number means that instance is still being built. Reaching it again is a
            // loop that cannot be resolved, so reading stops with an exception.
            if (identityMap$$1 .isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                // The instance is already built, so it is returned as is and shared references
                // stay shared.
                return ((jp.co.welroro.data.model.entity.UseCoupon) identityMap$$1 .get(key));
            }
        } else {
            // A slot is reserved and the empty coupon stored before its properties are read, so
            // the instance is registered while its fields are being filled.
            int id = identityMap$$1 .reserve();
            coupon = new jp.co.welroro.data.model.entity.UseCoupon();
            identityMap$$1 .put(id, coupon);
            coupon.setUseResult(((java.lang.String) parcel$$2 .readString()));
            coupon.setMainImageFileName(((java.lang.String) parcel$$2 .readString()));
            coupon.setMainImage(((Bitmap)(((Bitmap) parcel$$2 .readParcelable((UseCoupon$$Parcelable.class.getClassLoader()))))));
            coupon.setUsedDate(((java.lang.String) parcel$$2 .readString()));
            coupon.setRestUsableCount(((java.lang.String) parcel$$2 .readString()));
            // The coupon is also stored under the number from the parcel, so later references
            // carrying that number resolve to this object.
            identityMap$$1 .put(key, coupon);
            return coupon;
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }
}
