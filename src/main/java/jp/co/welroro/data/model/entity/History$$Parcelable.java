/*
 * Lets a History travel through an Android Parcel. The static write and read store its strings and
 * three nullable Long fields, with an IdentityCollection tracking instances already handled.
 * CREATOR and writeToParcel start a fresh collection. MoneyHistory's wrapper calls write and read
 * directly with its own collection, so instances are shared across the whole list. The read order
 * must mirror the write order field for field.
 */
package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class History$$Parcelable implements Parcelable, ParcelWrapper<jp.co.welroro.data.model.entity.History> {

    /**
     * Every createFromParcel call uses a new IdentityCollection, so back-references are resolved
     * only within one parcelled History.
     */
    public final static Parcelable.Creator<jp.co.welroro.data.model.entity.History$$Parcelable> CREATOR = new Creator<jp.co.welroro.data.model.entity.History$$Parcelable>() {


        public jp.co.welroro.data.model.entity.History$$Parcelable createFromParcel(android.os.Parcel parcel$$5) {
            return new jp.co.welroro.data.model.entity.History$$Parcelable(read(parcel$$5, new IdentityCollection()));
        }

        public jp.co.welroro.data.model.entity.History$$Parcelable[] newArray(int size) {
            return new jp.co.welroro.data.model.entity.History$$Parcelable[size] ;
        }

    } ;
    private jp.co.welroro.data.model.entity.History history$$0;

    public History$$Parcelable(jp.co.welroro.data.model.entity.History history$$2) {
        history$$0 = history$$2;
    }

    public void writeToParcel(android.os.Parcel parcel$$2, int flags) {
        write(history$$0, parcel$$2, flags, new IdentityCollection());
    }

    /**
     * The collection passed in is shared with the caller, so a History that appears twice in one
     * list is written in full once and then only as its key.
     */
    public static void write(jp.co.welroro.data.model.entity.History history$$4,
        android.os.Parcel parcel$$3, int flags, IdentityCollection identity$$2) {
        // -1 means this instance has not been written yet in this pass; any other value is sent on
        // its own as a back-reference.
        int identity$$3 = identity$$2.getKey(history$$4);
        if ((identity$$3 != (-1))) {
            parcel$$3.writeInt(identity$$3);
        } else {
            // Registering the instance before its fields are written keeps the key order the same
            // as the order read reserves slots in.
            int isNew$$1$$2 = identity$$2.put(history$$4);
            parcel$$3.writeInt(isNew$$1$$2);
            parcel$$3.writeString(history$$4.getDealTypeStr());
            parcel$$3.writeString(history$$4.getDealDatetime());
            parcel$$3.writeString(history$$4.getMinusSign());
            // Each nullable Long is written as -1 alone for null, or as 1 followed by the long.
            // Example: a dealAmount of 500 writes 1 then 500, while null writes only -1.
            if ((history$$4.getDealAmount() == null)) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeLong(history$$4.getDealAmount());
            }
            parcel$$3.writeString(history$$4.getShopName());
            if ((history$$4.getDealType() == null)) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeLong(history$$4.getDealType());
            }
            if ((history$$4.getRunningBalance() == null)) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeLong(history$$4.getRunningBalance());
            }
        }
    }

    public jp.co.welroro.data.model.entity.History getParcel() {
        return history$$0;
    }

    public static jp.co.welroro.data.model.entity.History read(android.os.Parcel parcel$$4,
        IdentityCollection identity$$0) {
        int identity$$1 = parcel$$4.readInt();
        // A known key returns the instance already rebuilt. A key that is still reserved means
        // that instance is mid-construction, and the read stops with an exception.
        if (identity$$0.containsKey(identity$$1)) {
            if (identity$$0.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((jp.co.welroro.data.model.entity.History) identity$$0.get(identity$$1));
        }
        // The empty History is stored under a reserved slot before any field is read, so nested
        // references can find it.
        int reserve$$0 = identity$$0.reserve();
        jp.co.welroro.data.model.entity.History history$$1 = new jp.co.welroro.data.model.entity.History();
        identity$$0.put(reserve$$0, history$$1);
        // Values are read in write order: dealTypeStr, dealDatetime, minusSign, dealAmount,
        // shopName, dealType, runningBalance.
        history$$1.setDealTypeStr(parcel$$4.readString());
        history$$1.setDealDatetime(parcel$$4.readString());
        history$$1.setMinusSign(parcel$$4.readString());
        // A negative marker gives null without reading a long; otherwise the long that follows the
        // marker is read.
        history$$1.setDealAmount((((parcel$$4.readInt() < 0)?null:parcel$$4 .readLong())));
        history$$1.setShopName(parcel$$4.readString());
        history$$1.setDealType((((parcel$$4.readInt() < 0)?null:parcel$$4 .readLong())));
        history$$1.setRunningBalance((((parcel$$4.readInt() < 0)?null:parcel$$4 .readLong())));
        // Storing the instance under the key from the parcel makes later back-references to it
        // return this same object.
        identity$$0.put(identity$$1, history$$1);
        return history$$1;
    }

    public int describeContents() {
        return  0;
    }

}
