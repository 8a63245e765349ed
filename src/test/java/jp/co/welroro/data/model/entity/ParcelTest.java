package jp.co.welroro.data.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /** Through a real Parcel, as a fragment's arguments travel. */
    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(value), 0);
        parcel.setDataPosition(0);
        Parcelable read = parcel.readParcelable(ParcelTest.class.getClassLoader());
        parcel.recycle();
        return (T) Parcels.unwrap(read);
    }

    @Test
    public void wrappedEntitiesComeBackWholeWithTheirNulls() {
        Store store = new Store();
        store.setId(3);
        store.setName("Eightmerton Kita");
        store.setFavorite(true);
        Store storeBack = roundTrip(store);
        assertEquals(Integer.valueOf(3), storeBack.getId());
        assertEquals("Eightmerton Kita", storeBack.getName());
        assertNull(storeBack.getStoreType());
        assertTrue(storeBack.getFavorite());

        Category category = new Category();
        category.setTitle("Food");
        category.setTotal_registered_coupons(2);
        Category categoryBack = roundTrip(category);
        assertNull(categoryBack.getId());
        assertEquals("Food", categoryBack.getTitle());
        assertEquals(Integer.valueOf(2), categoryBack.getTotal_registered_coupons());

        TakeOver takeOver = TakeOver.getInstance();
        takeOver.setUuid("u-1");
        takeOver.setEmailAddress("hanako@example.com");
        takeOver.setPassWord("Hanako2024");
        TakeOver takeOverBack = roundTrip(takeOver);
        assertEquals("u-1", takeOverBack.getUuid());
        assertEquals("hanako@example.com", takeOverBack.getEmailAddress());
        assertEquals("Hanako2024", takeOverBack.getPassWord());

        Login login = Login.getInstance();
        login.setEmailAddress("taro@example.com");
        assertEquals("taro@example.com", roundTrip(login).getEmailAddress());
    }
}
