package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for TakeOver, in the form Parceler generates. write and read must emit and
 * consume the properties in the same order; a nullable Integer is -1 for null, else 1 and its value.
 */
public class TakeOver$$Parcelable implements Parcelable, ParcelWrapper<TakeOver> {

  private TakeOver takeOver$$0;

  public TakeOver$$Parcelable(TakeOver takeOver) {
    takeOver$$0 = takeOver;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(takeOver$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(TakeOver takeOver, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(takeOver);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(takeOver));
      parcel.writeString(takeOver.getUuid());
      parcel.writeString(takeOver.getEmailAddress());
      parcel.writeString(takeOver.getPassWord());
    }
  }

  @Override
  public TakeOver getParcel() {
    return takeOver$$0;
  }

  public static TakeOver read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (TakeOver) identityMap.get(identity);
    } else {
      int key = identityMap.reserve();
      TakeOver takeOver = new TakeOver();
      identityMap.put(key, takeOver);
      takeOver.setUuid(parcel.readString());
      takeOver.setEmailAddress(parcel.readString());
      takeOver.setPassWord(parcel.readString());
      identityMap.put(identity, takeOver);
      return takeOver;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<TakeOver$$Parcelable> CREATOR = new Creator<TakeOver$$Parcelable>() {
    @Override
    public TakeOver$$Parcelable createFromParcel(Parcel parcel) {
      return new TakeOver$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public TakeOver$$Parcelable[] newArray(int size) {
      return new TakeOver$$Parcelable[size];
    }
  };
}
