package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Category, in the form Parceler generates. write and read must emit and
 * consume the properties in the same order; a nullable Integer is -1 for null, else 1 and its value.
 */
public class Category$$Parcelable implements Parcelable, ParcelWrapper<Category> {

  private Category category$$0;

  public Category$$Parcelable(Category category) {
    category$$0 = category;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(category$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(Category category, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(category);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(category));
      if (category.getId() == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(category.getId().intValue());
      }
      parcel.writeString(category.getTitle());
      if (category.getTotal_registered_coupons() == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(category.getTotal_registered_coupons().intValue());
      }
    }
  }

  @Override
  public Category getParcel() {
    return category$$0;
  }

  public static Category read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Category) identityMap.get(identity);
    } else {
      int key = identityMap.reserve();
      Category category = new Category();
      identityMap.put(key, category);
      category.setId(parcel.readInt() < 0 ? null : parcel.readInt());
      category.setTitle(parcel.readString());
      category.setTotal_registered_coupons(parcel.readInt() < 0 ? null : parcel.readInt());
      identityMap.put(identity, category);
      return category;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Category$$Parcelable> CREATOR = new Creator<Category$$Parcelable>() {
    @Override
    public Category$$Parcelable createFromParcel(Parcel parcel) {
      return new Category$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public Category$$Parcelable[] newArray(int size) {
      return new Category$$Parcelable[size];
    }
  };
}
