/*
 * Lets a MoneyHistory travel through an Android Parcel: three nullable Long totals plus a list of
 * History entries. The list items are handed to History$$Parcelable.write and read with the same
 * IdentityCollection, so instances are tracked across the whole object. The wrapper holds the
 * MoneyHistory, CREATOR rebuilds one from a parcel, and getParcel returns it. Field order in read
 * must match write exactly: sumBonus, chargeAmount, the History list, then useAmount.
 */
package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MoneyHistory$$Parcelable
    implements Parcelable, ParcelWrapper<jp.co.welroro.data.model.entity.MoneyHistory>
{

    public final static Parcelable.Creator<jp.co.welroro.data.model.entity.MoneyHistory$$Parcelable> CREATOR = new Creator<jp.co.welroro.data.model.entity.MoneyHistory$$Parcelable>() {


        public jp.co.welroro.data.model.entity.MoneyHistory$$Parcelable createFromParcel(android.os.Parcel parcel$$7) {
            // A new IdentityCollection per unparcel keeps back-references within this one
            // MoneyHistory and its entries.
            return new jp.co.welroro.data.model.entity.MoneyHistory$$Parcelable(read(parcel$$7, new IdentityCollection()));
        }

        public jp.co.welroro.data.model.entity.MoneyHistory$$Parcelable[] newArray(int size) {
            return new jp.co.welroro.data.model.entity.MoneyHistory$$Parcelable[size] ;
        }

    }
    ;
    private jp.co.welroro.data.model.entity.MoneyHistory moneyHistory$$0;

    public MoneyHistory$$Parcelable(jp.co.welroro.data.model.entity.MoneyHistory moneyHistory$$2) {
        moneyHistory$$0 = moneyHistory$$2;
    }

    public void writeToParcel(android.os.Parcel parcel$$2, int flags) {
        write(moneyHistory$$0, parcel$$2, flags, new IdentityCollection());
    }

    public static void write(jp.co.welroro.data.model.entity.MoneyHistory moneyHistory$$4, android.os.Parcel parcel$$3, int flags, IdentityCollection identity$$2) {
        // -1 means the instance is new to this pass; otherwise only its key is written and nothing
        // else.
        int identity$$3 = identity$$2.getKey(moneyHistory$$4);
        if ((identity$$3 != (-1))) {
            parcel$$3.writeInt(identity$$3);
        } else {
            // Registering the instance before its fields are written keeps the key sequence in
            // step with the slots that read reserves.
            int isNew$$1$$2 = identity$$2.put(moneyHistory$$4);
            parcel$$3.writeInt(isNew$$1$$2);
            // Each nullable Long is -1 alone for null, or 1 followed by the long.
            if ((moneyHistory$$4.getSumBonus() == null)) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeLong(moneyHistory$$4.getSumBonus());
            }
            if ((moneyHistory$$4.getChargeAmount() == null)) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeLong(moneyHistory$$4.getChargeAmount());
            }
            // The list is written as -1 for null, or as its size followed by each entry. Example:
            // two distinct entries give 2, then two full History records; an entry repeated later
            // goes out only as its key.
            if ((moneyHistory$$4.getHistory() == null)) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(moneyHistory$$4.getHistory().size());
                for (jp.co.welroro.data.model.entity.History history$$3 : moneyHistory$$4.getHistory()) {
                    // Passing this wrapper's flags and identity collection lets History entries
                    // share key numbering with the enclosing MoneyHistory.
                    History$$Parcelable.write(history$$3, parcel$$3, flags, identity$$2);
                }
            }
            if ((moneyHistory$$4.getUseAmount() == null)) {
                parcel$$3.writeInt(-1);
            } else {
                parcel$$3.writeInt(1);
                parcel$$3.writeLong(moneyHistory$$4.getUseAmount());
            }
        }
    }

    public jp.co.welroro.data.model.entity.MoneyHistory getParcel() {
        return moneyHistory$$0;
    }

    public static jp.co.welroro.data.model.entity.MoneyHistory read(android.os.Parcel parcel$$4, IdentityCollection identity$$0) {
        int identity$$1 = parcel$$4.readInt();
        // A key seen earlier returns that instance. If it is still reserved, the instance is only
        // partly built, and the read stops with an exception.
        if (identity$$0.containsKey(identity$$1)) {
            if (identity$$0.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((jp.co.welroro.data.model.entity.MoneyHistory) identity$$0.get(identity$$1));
        }
        // The empty MoneyHistory is registered before its fields and History entries are read, so
        // nested reads can refer back to it.
        int reserve$$0 = identity$$0.reserve();
        jp.co.welroro.data.model.entity.MoneyHistory moneyHistory$$1 = new jp.co.welroro.data.model.entity.MoneyHistory();
        identity$$0.put(reserve$$0, moneyHistory$$1);
        int int$$0 = parcel$$4.readInt();
        // When the marker is negative, no long is read and null is set; otherwise the following
        // long is the sum.
        moneyHistory$$1.setSumBonus((((int$$0 < 0)?null:parcel$$4 .readLong())));
        moneyHistory$$1.setChargeAmount((((parcel$$4.readInt() < 0)?null:parcel$$4 .readLong())));
        List<jp.co.welroro.data.model.entity.History> list$$0;
        int int$$1 = parcel$$4.readInt();
        // A negative size restores a null list, while a size of 0 gives an empty ArrayList, so
        // null and empty survive as different values.
        if ((int$$1 < 0)) {
            list$$0 = null;
        } else {
            list$$0 = new ArrayList<jp.co.welroro.data.model.entity.History>(int$$1) ;
            for (int int$$2 = 0; (int$$2 < int$$1); int$$2++) {
                // Each entry is read with the shared collection, so a History written as a
                // back-reference becomes the same object already added.
                list$$0.add(History$$Parcelable.read(parcel$$4, identity$$0));
            }
        }
        moneyHistory$$1.setHistory(list$$0);
        moneyHistory$$1.setUseAmount((((parcel$$4.readInt() < 0)?null:parcel$$4 .readLong())));
        // Recorded under the key from the parcel, so later references in this read return this
        // instance.
        identity$$0.put(identity$$1, moneyHistory$$1);
        return moneyHistory$$1;
    }

    public int describeContents() {
        return  0;
    }

}
