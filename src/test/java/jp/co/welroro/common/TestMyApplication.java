package jp.co.welroro.common;

import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * Robolectric uses "Test" + the manifest's Application class from the same package. Play services
 * caches its version meta-data in a static on the first read, which must not come from a
 * background thread of an earlier test; it is read here, early. Android starts the manifest's
 * content providers with the app, Robolectric only when one is queried: Picasso's, which
 * Picasso.get() needs for its context, is started here.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
    }
}
