package jp.evvetro.android.obfuscated.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.evvetro.android.obfuscated.util.DeviceUtil;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.util.LocationUtil;

/**
 * Runs a short GPS probe. It requests updates and gives up through a timer when no usable fix
 * arrives in time.
 */
public final class GpsLocationCollector extends BaseLocationCollector {
    private GpsLocationCollector.GpsListener listener = new GpsLocationCollector.GpsListener();

    public GpsLocationCollector(Context context) {
        super(context);
    }

    public final boolean startLocation() {
        if (this.context == null) {
            return false;
        } else if (LocationUtil.isLocationEnabled(this.context) && DeviceUtil.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION")) {
            try {
                // Each probe starts inactive. finishTracking tears everything down only while this
                // stays false.
                this.gpsActive = false;
                if (this.locationManager != null) {
                    this.locationManager.requestLocationUpdates("gps", 0L, 0.0F, this.listener);
                    // With no fix within 10 s, the timer runs finishTracking, which reports the
                    // collector as unavailable.
                    this.listener.startTimer(10000L);
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            // Reached when location is disabled or fine-location permission is missing.
            this.onUnavailable();
            return false;
        }
    }

    @Override
    protected final void stopLocation() throws SecurityException {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this.listener);
        }

    }

    /**
     * Treats a fix as fresh when its time lies within 15 s of the device clock.
     */
    private final class GpsListener implements LocationListener {
        private Timer timer = null;
        private Location lastLocation = null;
        private Location pendingLocation = null;
        /**
         * Guards timer and startTime, which both the timer thread and the location callback touch.
         */
        private final Object obj = new Object();
        private Date startTime = null;
        public GpsListener() {
        }

        /**
         * Re-registers updates with the GPS status listener attached. Returns true only when
         * addGpsStatusListener accepts and nothing throws.
         */
        private boolean restartGpsUpdates() {
            boolean restarted = false;
            try {
                if (GpsLocationCollector.this.locationManager != null) {
                    GpsLocationCollector.this.locationManager.removeUpdates(this);
                    if (GpsLocationCollector.this.locationManager.addGpsStatusListener(GpsLocationCollector.this.gpsStatusListener)) {
                        GpsLocationCollector.this.locationManager.requestLocationUpdates("gps", 0L, 0.0F, GpsLocationCollector.this.listener);
                        restarted = true;
                    }
                }
            } catch (Exception e) {
            }

            return restarted;
        }

        private void cancelTimer() {
            synchronized(this.obj) {
                if (this.timer != null) {
                    try {
                        this.timer.cancel();
                        this.timer.purge();
                        this.timer = null;
                    } catch (Exception e) {
                    }
                }

            }
        }

        /**
         * Runs on the timer thread or after a second fresh fix. Errors are logged, not thrown.
         */
        private void finishTracking() {
            synchronized(this.obj) {
                if (this.timer != null) {
                    try {
                        this.timer.cancel();
                        this.timer.purge();
                        this.timer = null;
                    } catch (Exception e) {
                    }
                }
            }

            try {
                // A confirmed GPS session keeps its updates. Only an unconfirmed probe is removed
                // and reported.
                if (GpsLocationCollector.this.locationManager != null && !GpsLocationCollector.this.gpsActive) {
                    GpsLocationCollector.this.locationManager.removeUpdates(this);
                    GpsLocationCollector.this.locationManager.removeGpsStatusListener(GpsLocationCollector.this.gpsStatusListener);
                    GpsLocationCollector.this.onUnavailable();
                    return;
                }
            } catch (Exception e) {
                ErrorLogger.log(GpsLocationCollector.this.context, ExceptionFormatter.format(e));
            }

        }

        public final void startTimer(long delay) {
            synchronized(this.obj) {
                // Overwrites any previous timer, so callers cancel the old one first.
                final Timer current = new Timer();
                this.timer = current;
                this.startTime = new Date();

                try {
                    this.timer.schedule(new TimerTask() {
                        @Override
                        public final void run() {
                            synchronized(GpsListener.this.obj) {
                                if (GpsListener.this.timer == current) {
                                    GpsListener.this.finishTracking();
                                }
                            }
                        }
                    }, delay);
                } catch (Exception e) {
                    return;
                }
            }
        }

        @Override
        public final void onLocationChanged(Location location) {
            long now = System.currentTimeMillis();
            // The first callback cancels the timer whatever the fix's age. Later ones cancel it
            // only for fresh fixes: with now = 100000, times 85000 to 115000 count.
            if (this.lastLocation == null
                    || location != null && now - 15000L <= location.getTime() && location.getTime() <= now + 15000L) {
                this.cancelTimer();
            }

            if (!GpsLocationCollector.this.gpsActive) {
                if (location == null) {
                    return;
                }

                long time = location.getTime();
                // The first fix only opens a 20 s window. A second, fresh fix inside it is needed
                // to confirm GPS.
                if (this.lastLocation == null) {
                    this.lastLocation = location;
                    this.startTimer(20000L);
                } else {
                    this.pendingLocation = location;
                    // These bounds are strict, unlike the inclusive check above. A fix exactly 15
                    // s off cancels the timer but does not confirm GPS.
                    if (now - 15000L < time && time < now + 15000L) {
                        // Setting gpsActive first keeps finishTracking from removing the restarted
                        // updates.
                        GpsLocationCollector.this.gpsActive = this.restartGpsUpdates();
                        this.finishTracking();
                    }
                }
            }

        }

        @Override
        public final void onProviderDisabled(String provider) {
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
