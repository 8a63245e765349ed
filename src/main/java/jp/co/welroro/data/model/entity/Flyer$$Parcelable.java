/*
 * Lets a Flyer travel through an Android Parcel by writing and reading its fields, with Parceler's
 * IdentityCollection tracking instances already handled. writeToParcel and
 * CREATOR.createFromParcel each start a fresh collection and call the static write and read, which
 * other wrappers can also call with a shared collection. read must consume values in exactly the
 * order write produced them, so a field added to one must be added at the same position in the
 * other.
 */
package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Flyer$$Parcelable
    implements Parcelable, ParcelWrapper<jp.co.welroro.data.model.entity.Flyer>
{

    /**
     * The wrapped Flyer; getParcel hands back this same reference.
     */
    private jp.co.welroro.data.model.entity.Flyer flyer$$0;
    public final static Parcelable.Creator<jp.co.welroro.data.model.entity.Flyer$$Parcelable> CREATOR = new Creator<jp.co.welroro.data.model.entity.Flyer$$Parcelable>() {


        public jp.co.welroro.data.model.entity.Flyer$$Parcelable createFromParcel(android.os.Parcel parcel$$6) {
            // Each unparcel starts its own IdentityCollection, so back-references resolve only
            // within this one Flyer's data.
            return new jp.co.welroro.data.model.entity.Flyer$$Parcelable(read(parcel$$6, new IdentityCollection()));
        }

        public jp.co.welroro.data.model.entity.Flyer$$Parcelable[] newArray(int size) {
            return new jp.co.welroro.data.model.entity.Flyer$$Parcelable[size] ;
        }

    }
    ;

    public Flyer$$Parcelable(jp.co.welroro.data.model.entity.Flyer flyer$$2) {
        flyer$$0 = flyer$$2;
    }

    public void writeToParcel(android.os.Parcel parcel$$2, int flags) {
        write(flyer$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(jp.co.welroro.data.model.entity.Flyer flyer$$4, android.os.Parcel parcel$$3, int flags, IdentityCollection identity$$2) {
        // A key other than -1 means this instance was already written in the current pass, so only
        // its key goes out as a back-reference and the fields are skipped.
        int identity$$3 = identity$$2.getKey(flyer$$4);
        if ((identity$$3 != (-1))) {
            parcel$$3.writeInt(identity$$3);
        } else {
            // First sighting: register the instance, write its new key, then the fields. The path
            // getters are used, so the parcel holds their host-prefixed results, and a null
            // thumbnail path goes out as "".
            int isNew$$0$$2 = identity$$2.put(flyer$$4);
            parcel$$3.writeInt(isNew$$0$$2);
            parcel$$3.writeInt(flyer$$4.getDisplayType());
            parcel$$3.writeString(flyer$$4.getThumbnailFilePath());
            parcel$$3.writeString(flyer$$4.getStoreName());
            parcel$$3.writeInt(flyer$$4.getId());
            parcel$$3.writeString(flyer$$4.getValidFrom());
            // Nullable Integer: -1 alone marks null; otherwise 1 is followed by the value.
            if ((flyer$$4.getIsNew() == null)) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeInt(flyer$$4.getIsNew());
            }
            parcel$$3.writeString(flyer$$4.getTitle());
            parcel$$3.writeString(flyer$$4.getStoreId());
            parcel$$3.writeString(flyer$$4.getValidTo());
            parcel$$3.writeString(flyer$$4.getDisplayResource());
        }
    }

    public jp.co.welroro.data.model.entity.Flyer getParcel() {
        return flyer$$0;
    }

    public static jp.co.welroro.data.model.entity.Flyer read(android.os.Parcel parcel$$4, IdentityCollection identity$$0) {
        int identity$$1 = parcel$$4.readInt();
        // A known key points to an instance built earlier in this read. A reserved key means that
        // instance is still being built, which is reported as a loop.
        if (identity$$0.containsKey(identity$$1)) {
            if (identity$$0.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((jp.co.welroro.data.model.entity.Flyer) identity$$0.get(identity$$1));
        }
        // Reserving a slot and storing the new instance before its fields are read lets nested
        // reads refer back to it.
        int reserve$$0 = identity$$0.reserve();
        jp.co.welroro.data.model.entity.Flyer flyer$$1 = new jp.co.welroro.data.model.entity.Flyer();
        identity$$0.put(reserve$$0, flyer$$1);
        flyer$$1.setDisplayType(parcel$$4.readInt());
        flyer$$1.setThumbnailFilePath(parcel$$4.readString());
        flyer$$1.setStoreName(parcel$$4.readString());
        flyer$$1.setId(parcel$$4.readInt());
        flyer$$1.setValidFrom(parcel$$4.readString());
        // The marker is read first; when it is negative, no value is read and null is set,
        // matching the lone -1 that write emits.
        flyer$$1.setIsNew((((parcel$$4.readInt() < 0)?null:parcel$$4 .readInt())));
        flyer$$1.setTitle(parcel$$4.readString());
        flyer$$1.setStoreId(parcel$$4.readString());
        flyer$$1.setValidTo(parcel$$4.readString());
        flyer$$1.setDisplayResource(parcel$$4.readString());
        // Recording the instance under the key read from the parcel lets later back-references in
        // the same read return this object.
        identity$$0.put(identity$$1, flyer$$1);
        return flyer$$1;
    }

    public int describeContents() {
        return  0;
    }

}
