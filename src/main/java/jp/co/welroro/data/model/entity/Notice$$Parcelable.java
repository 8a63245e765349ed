/*
 * Lets a Notice travel in an Android Parcel by writing its eleven fields in a fixed order and
 * reading them back in the same order into a new Notice. Nullable Integer fields are framed with a
 * marker int. An IdentityCollection maps each instance to an int key, so an instance met twice is
 * written once and read back as one object. writeToParcel and CREATOR.createFromParcel each start
 * with an empty map, while the static write and read take a map so a caller can share one across
 * nested objects.
 */
package jp.co.welroro.data.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Notice$$Parcelable implements Parcelable, ParcelWrapper<jp.co.welroro.data.model.entity.Notice> {

  private jp.co.welroro.data.model.entity.Notice notice$$0;

  public Notice$$Parcelable(jp.co.welroro.data.model.entity.Notice notice$$2) {
    notice$$0 = notice$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(notice$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(jp.co.welroro.data.model.entity.Notice notice$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // getKey returns -1 for an instance not yet written, and only that first sighting writes the
    // fields.
    int identity$$0 = identityMap$$0.getKey(notice$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(notice$$1));
      // Nullable Integer framing: null writes -1 only, and a value writes 1 followed by the value,
      // so displayType 3 becomes 1, 3. read tests the marker for < 0 before reading a second int.
      if (notice$$1.getDisplayType() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(notice$$1.getDisplayType());
      }
      parcel$$1.writeString(notice$$1.getContents());
      parcel$$1.writeString(notice$$1.getPublishAt());
      // Written through the getter, so the parcel holds the host-prefixed path after
      // AppUtil.fromHtml, or "" when the field is null. The same holds for imageFilePath and
      // displayResource below.
      parcel$$1.writeString(notice$$1.getThumbnailFilePath());
      parcel$$1.writeString(notice$$1.getStoreName());
      parcel$$1.writeString(notice$$1.getImageFilePath());
      if (notice$$1.getId() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(notice$$1.getId());
      }
      if (notice$$1.getIsNew() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(notice$$1.getIsNew());
      }
      if (notice$$1.getStoreId() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(notice$$1.getStoreId());
      }
      parcel$$1.writeString(notice$$1.getTitle());
      parcel$$1.writeString(notice$$1.getDisplayResource());
    }
  }

  @Override
  public jp.co.welroro.data.model.entity.Notice getParcel() {
    return notice$$0;
  }

  public static jp.co.welroro.data.model.entity.Notice read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    // A known key returns the notice already built, so one notice referenced twice comes back as a
    // single object.
    if (identityMap$$1.containsKey(identity$$1)) {
      // A key still marked reserved in the map is treated as an instance loop and stops reading
      // with ParcelerRuntimeException.
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (jp.co.welroro.data.model.entity.Notice) identityMap$$1.get(identity$$1);
      }
    } else {
      int key$$0 = identityMap$$1.reserve();
      jp.co.welroro.data.model.entity.Notice notice$$3 = new jp.co.welroro.data.model.entity.Notice();
      identityMap$$1.put(key$$0, notice$$3);
      // Each read must consume exactly what write produced, in the same order; moving one line in
      // either method shifts every later field. The ternary reads the marker first and reads the
      // value only when the marker is not negative.
      notice$$3.setDisplayType(parcel$$2.readInt() < 0 ? null : parcel$$2.readInt());
      notice$$3.setContents(parcel$$2.readString());
      notice$$3.setPublishAt(parcel$$2.readString());
      notice$$3.setThumbnailFilePath(parcel$$2.readString());
      notice$$3.setStoreName(parcel$$2.readString());
      notice$$3.setImageFilePath(parcel$$2.readString());
      notice$$3.setId(parcel$$2.readInt() < 0 ? null : parcel$$2.readInt());
      notice$$3.setIsNew(parcel$$2.readInt() < 0 ? null : parcel$$2.readInt());
      notice$$3.setStoreId(parcel$$2.readInt() < 0 ? null : parcel$$2.readInt());
      notice$$3.setTitle(parcel$$2.readString());
      notice$$3.setDisplayResource(parcel$$2.readString());
      // The instance is recorded under the key read from the parcel only after all of its fields
      // are set.
      identityMap$$1.put(identity$$1, notice$$3);
      return notice$$3;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Notice$$Parcelable> CREATOR = new Creator<Notice$$Parcelable>() {
    @Override
    public Notice$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new Notice$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public Notice$$Parcelable[] newArray(int size) {
      return new Notice$$Parcelable[size];
    }
  };
}
