package jp.co.welroro.common;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Robolectric uses "Test" + the manifest's Application class from the same package. Play services
 * caches its version meta-data in a static on the first read, which must not come from a
 * background thread of an earlier test; it is read here, early.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
    }
}
