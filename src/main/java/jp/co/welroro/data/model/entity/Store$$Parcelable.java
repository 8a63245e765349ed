package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Store, in the form Parceler generates. write and read must emit and
 * consume the properties in the same order; a nullable Integer is -1 for null, else 1 and its value.
 */
public class Store$$Parcelable implements Parcelable, ParcelWrapper<Store> {

  private Store store$$0;

  public Store$$Parcelable(Store store) {
    store$$0 = store;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(store$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(Store store, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(store);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(store));
      if (store.getId() == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(store.getId().intValue());
      }
      parcel.writeString(store.getName());
      if (store.getStoreType() == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(store.getStoreType().intValue());
      }
      parcel.writeInt(store.getFavorite() ? 1 : 0);
    }
  }

  @Override
  public Store getParcel() {
    return store$$0;
  }

  public static Store read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Store) identityMap.get(identity);
    } else {
      int key = identityMap.reserve();
      Store store = new Store();
      identityMap.put(key, store);
      store.setId(parcel.readInt() < 0 ? null : parcel.readInt());
      store.setName(parcel.readString());
      store.setStoreType(parcel.readInt() < 0 ? null : parcel.readInt());
      store.setFavorite(parcel.readInt() == 1);
      identityMap.put(identity, store);
      return store;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Store$$Parcelable> CREATOR = new Creator<Store$$Parcelable>() {
    @Override
    public Store$$Parcelable createFromParcel(Parcel parcel) {
      return new Store$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Store$$Parcelable[] newArray(int size) {
      return new Store$$Parcelable[size];
    }
  };
}
