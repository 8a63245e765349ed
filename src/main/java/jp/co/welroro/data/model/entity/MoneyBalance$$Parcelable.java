/*
 * Lets a MoneyBalance travel through an Android Parcel as an identity key followed by a nullable
 * balance and a date string. The static write and read share an IdentityCollection, so an instance
 * already handled is sent only as its key. CREATOR and writeToParcel each begin a new collection.
 * read must consume exactly what write produced, in the same order.
 */
package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MoneyBalance$$Parcelable
    implements Parcelable, ParcelWrapper<jp.co.welroro.data.model.entity.MoneyBalance>
{

    public final static Parcelable.Creator<jp.co.welroro.data.model.entity.MoneyBalance$$Parcelable> CREATOR = new Creator<jp.co.welroro.data.model.entity.MoneyBalance$$Parcelable>() {


        public jp.co.welroro.data.model.entity.MoneyBalance$$Parcelable createFromParcel(android.os.Parcel parcel$$4) {
            // A fresh IdentityCollection per unparcel limits back-references to this one
            // MoneyBalance's data.
            return new jp.co.welroro.data.model.entity.MoneyBalance$$Parcelable(read(parcel$$4, new IdentityCollection()));
        }

        public jp.co.welroro.data.model.entity.MoneyBalance$$Parcelable[] newArray(int size) {
            return new jp.co.welroro.data.model.entity.MoneyBalance$$Parcelable[size] ;
        }

    }
    ;
    private jp.co.welroro.data.model.entity.MoneyBalance moneyBalance$$0;

    public MoneyBalance$$Parcelable(jp.co.welroro.data.model.entity.MoneyBalance moneyBalance$$2) {
        moneyBalance$$0 = moneyBalance$$2;
    }

    public void writeToParcel(android.os.Parcel parcel$$2, int flags) {
        write(moneyBalance$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(jp.co.welroro.data.model.entity.MoneyBalance moneyBalance$$4, android.os.Parcel parcel$$3, int flags, IdentityCollection identity$$2) {
        // A key of -1 means this instance has not been written in this pass; any other key is
        // written alone and the fields are skipped.
        int identity$$3 = identity$$2.getKey(moneyBalance$$4);
        if ((identity$$3 != (-1))) {
            parcel$$3.writeInt(identity$$3);
        } else {
            // The new key is written ahead of the fields, so read can register the instance before
            // rebuilding it.
            int isNew$$1$$2 = identity$$2.put(moneyBalance$$4);
            parcel$$3.writeInt(isNew$$1$$2);
            // Null balance is written as -1 alone; otherwise 1 is written, then the long. Example:
            // a balance of 1200 gives 1, 1200.
            if ((moneyBalance$$4.getMoneyBalance() == null)) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeLong(moneyBalance$$4.getMoneyBalance());
            }
            parcel$$3.writeString(moneyBalance$$4.getLastUseDate());
        }
    }

    public jp.co.welroro.data.model.entity.MoneyBalance getParcel() {
        return moneyBalance$$0;
    }

    public static jp.co.welroro.data.model.entity.MoneyBalance read(android.os.Parcel parcel$$4, IdentityCollection identity$$0) {
        int identity$$1 = parcel$$4.readInt();
        // A key seen earlier returns the rebuilt instance, unless it is still reserved, which
        // means the instance is mid-construction and triggers the loop exception.
        if (identity$$0.containsKey(identity$$1)) {
            if (identity$$0.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((jp.co.welroro.data.model.entity.MoneyBalance) identity$$0.get(identity$$1));
        }
        // Reserve and store first, so any nested lookup of this instance finds it while its fields
        // are being read.
        int reserve$$0 = identity$$0.reserve();
        jp.co.welroro.data.model.entity.MoneyBalance moneyBalance$$1 = new jp.co.welroro.data.model.entity.MoneyBalance();
        identity$$0.put(reserve$$0, moneyBalance$$1);
        // A negative marker sets null without reading a long, keeping the read position aligned
        // with write.
        moneyBalance$$1.setMoneyBalance((((parcel$$4.readInt() < 0)?null:parcel$$4 .readLong())));
        moneyBalance$$1.setLastUseDate(parcel$$4.readString());
        // Storing the instance under the key read from the parcel lets later references in the
        // same read reuse it.
        identity$$0.put(identity$$1, moneyBalance$$1);
        return moneyBalance$$1;
    }

    public int describeContents() {
        return  0;
    }

}
