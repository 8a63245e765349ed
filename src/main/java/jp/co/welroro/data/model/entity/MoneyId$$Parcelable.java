/*
 * Wraps a MoneyId so Android can pass it in a Parcel, writing and reading its single moneyId
 * string through Parceler's IdentityCollection. writeToParcel and CREATOR each start a fresh
 * identity map and then call the static write or read. Other wrappers can call those static
 * methods with a shared map, so an instance that appears twice is sent once and comes back as the
 * same object.
 */
package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MoneyId$$Parcelable implements Parcelable, ParcelWrapper<jp.co.welroro.data.model.entity.MoneyId> {

  private jp.co.welroro.data.model.entity.MoneyId moneyId$$0;

  public MoneyId$$Parcelable(jp.co.welroro.data.model.entity.MoneyId moneyId$$2) {
    moneyId$$0 = moneyId$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(moneyId$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Writes an int key first. An instance already in the map is sent as its key alone. A new
   * instance gets a fresh key from put, and its string follows the key.
   */
  public static void write(jp.co.welroro.data.model.entity.MoneyId moneyId$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(moneyId$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(moneyId$$1));
      parcel$$1.writeString(moneyId$$1.getMoneyId());
    }
  }

  @Override
  public jp.co.welroro.data.model.entity.MoneyId getParcel() {
    return moneyId$$0;
  }

  public static jp.co.welroro.data.model.entity.MoneyId read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    // A key seen before returns the instance already built, so shared references stay shared after
    // reading.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (jp.co.welroro.data.model.entity.MoneyId) identityMap$$1.get(identity$$1);
      }
    } else {
      // A new MoneyId is put in the map under a reserved key before its field is read. It is then
      // stored under the key from the parcel, so later references to that key resolve to it.
      int key$$0 = identityMap$$1.reserve();
      jp.co.welroro.data.model.entity.MoneyId moneyId$$3 = new jp.co.welroro.data.model.entity.MoneyId();
      identityMap$$1.put(key$$0, moneyId$$3);
      moneyId$$3.setMoneyId(parcel$$2.readString());
      identityMap$$1.put(identity$$1, moneyId$$3);
      return moneyId$$3;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<MoneyId$$Parcelable> CREATOR = new Creator<MoneyId$$Parcelable>() {
    @Override
    public MoneyId$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new MoneyId$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public MoneyId$$Parcelable[] newArray(int size) {
      return new MoneyId$$Parcelable[size];
    }
  };
}
