package jp.evvetro.android.obfuscated.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;

/**
 * A short location probe. It ends when the subclass gives up (onUnavailable) or finishes.
 */
public abstract class BaseLocationCollector {
    protected Context context;
    protected LocationManager locationManager;
    protected boolean gpsActive;
    protected GpsStatus.Listener gpsStatusListener;
    private boolean finished;

    protected BaseLocationCollector(Context context) {
        this.context = context;
        if (context != null) {
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /** No location can be had: the updates stop and the probe is over. */
    protected void onUnavailable() {
        finished = true;
        try {
            stopLocation();
        } catch (SecurityException e) {
            e.getLocalizedMessage();
        }
    }

    protected abstract void stopLocation() throws SecurityException;

    public boolean isFinished() {
        return finished;
    }
}
