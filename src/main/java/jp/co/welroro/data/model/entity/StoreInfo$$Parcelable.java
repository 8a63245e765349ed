/*
 * Lets a StoreInfo travel in an Android Parcel. write sends fifteen values in a fixed order, and
 * read rebuilds a new StoreInfo by consuming them in that same order through the setters. Nullable
 * Integer and Double fields carry a leading marker int. The nested Flyer is handed to
 * Flyer$$Parcelable with the same IdentityCollection, so keys stay unique across the store and its
 * flyer. writeToParcel and CREATOR start each top-level parcel with an empty map.
 */
package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class StoreInfo$$Parcelable implements Parcelable, ParcelWrapper<jp.co.welroro.data.model.entity.StoreInfo> {

  private jp.co.welroro.data.model.entity.StoreInfo storeInfo$$0;

  public StoreInfo$$Parcelable(jp.co.welroro.data.model.entity.StoreInfo storeInfo$$2) {
    storeInfo$$0 = storeInfo$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(storeInfo$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * An instance already in the map is written as its key alone. Otherwise put assigns a new key,
   * which is written before the fields.
   */
  public static void write(jp.co.welroro.data.model.entity.StoreInfo storeInfo$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(storeInfo$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(storeInfo$$1));
      parcel$$1.writeString(storeInfo$$1.getZipCode());
      if (storeInfo$$1.getStoreType() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(storeInfo$$1.getStoreType());
      }
      parcel$$1.writeString(storeInfo$$1.getCity());
      // Written through getFreeSpace, so the parcel holds the text after
      // AppUtil.fontsizeTagConverter, and read stores that converted text as the raw field.
      parcel$$1.writeString(storeInfo$$1.getFreeSpace());
      parcel$$1.writeString(storeInfo$$1.getPrefectures());
      // Double framing: null writes -1, and a value writes 1 followed by the double, so 35.5
      // becomes 1, 35.5. read checks the marker before calling readDouble.
      if (storeInfo$$1.getLatitude() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(storeInfo$$1.getLatitude());
      }
      parcel$$1.writeString(storeInfo$$1.getImageFilePath());
      parcel$$1.writeString(storeInfo$$1.getUrl());
      // The flyer goes out at this exact position using the shared map; read calls
      // Flyer$$Parcelable.read at the matching position.
      jp.co.welroro.data.model.entity.Flyer$$Parcelable.write(storeInfo$$1.getFlyer(), parcel$$1, flags$$0, identityMap$$0);
      parcel$$1.writeString(storeInfo$$1.getBuildingName());
      parcel$$1.writeString(storeInfo$$1.getSalesTimeHoliday());
      parcel$$1.writeString(storeInfo$$1.getName());
      parcel$$1.writeString(storeInfo$$1.getTel());
      if (storeInfo$$1.getId() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(storeInfo$$1.getId());
      }
      if (storeInfo$$1.getLongitude() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeDouble(storeInfo$$1.getLongitude());
      }
    }
  }

  @Override
  public jp.co.welroro.data.model.entity.StoreInfo getParcel() {
    return storeInfo$$0;
  }

  public static jp.co.welroro.data.model.entity.StoreInfo read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    // A key already built returns that instance. A key still marked reserved is treated as an
    // instance loop and ends reading with ParcelerRuntimeException.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (jp.co.welroro.data.model.entity.StoreInfo) identityMap$$1.get(identity$$1);
      }
    } else {
      // The new StoreInfo is put in the map under a reserved key before any field is read, so the
      // nested flyer read finds the map already holding it.
      int key$$0 = identityMap$$1.reserve();
      jp.co.welroro.data.model.entity.StoreInfo storeInfo$$3 = new jp.co.welroro.data.model.entity.StoreInfo();
      identityMap$$1.put(key$$0, storeInfo$$3);
      storeInfo$$3.setZipCode(parcel$$2.readString());
      storeInfo$$3.setStoreType(parcel$$2.readInt() < 0 ? null : parcel$$2.readInt());
      storeInfo$$3.setCity(parcel$$2.readString());
      storeInfo$$3.setFreeSpace(parcel$$2.readString());
      storeInfo$$3.setPrefectures(parcel$$2.readString());
      storeInfo$$3.setLatitude(parcel$$2.readInt() < 0 ? null : parcel$$2.readDouble());
      storeInfo$$3.setImageFilePath(parcel$$2.readString());
      storeInfo$$3.setUrl(parcel$$2.readString());
      storeInfo$$3.setFlyer(jp.co.welroro.data.model.entity.Flyer$$Parcelable.read(parcel$$2, identityMap$$1));
      storeInfo$$3.setBuildingName(parcel$$2.readString());
      storeInfo$$3.setSalesTimeHoliday(parcel$$2.readString());
      storeInfo$$3.setName(parcel$$2.readString());
      storeInfo$$3.setTel(parcel$$2.readString());
      storeInfo$$3.setId(parcel$$2.readInt() < 0 ? null : parcel$$2.readInt());
      storeInfo$$3.setLongitude(parcel$$2.readInt() < 0 ? null : parcel$$2.readDouble());
      // Recorded under the key from the parcel once every field is set, so later references to
      // that key in the same parcel resolve to this object.
      identityMap$$1.put(identity$$1, storeInfo$$3);
      return storeInfo$$3;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<StoreInfo$$Parcelable> CREATOR = new Creator<StoreInfo$$Parcelable>() {
    @Override
    public StoreInfo$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new StoreInfo$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public StoreInfo$$Parcelable[] newArray(int size) {
      return new StoreInfo$$Parcelable[size];
    }
  };
}
