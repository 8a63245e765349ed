package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Login, in the form Parceler generates. write and read must emit and
 * consume the properties in the same order; a nullable Integer is -1 for null, else 1 and its value.
 */
public class Login$$Parcelable implements Parcelable, ParcelWrapper<Login> {

  private Login login$$0;

  public Login$$Parcelable(Login login) {
    login$$0 = login;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(login$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(Login login, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(login);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(login));
      parcel.writeString(login.getEmailAddress());
      parcel.writeString(login.getPassWord());
    }
  }

  @Override
  public Login getParcel() {
    return login$$0;
  }

  public static Login read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Login) identityMap.get(identity);
    } else {
      int key = identityMap.reserve();
      Login login = new Login();
      identityMap.put(key, login);
      login.setEmailAddress(parcel.readString());
      login.setPassWord(parcel.readString());
      identityMap.put(identity, login);
      return login;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Login$$Parcelable> CREATOR = new Creator<Login$$Parcelable>() {
    @Override
    public Login$$Parcelable createFromParcel(Parcel parcel) {
      return new Login$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Login$$Parcelable[] newArray(int size) {
      return new Login$$Parcelable[size];
    }
  };
}
