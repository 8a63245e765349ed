/*
 * Requests and cancels fused location updates through one app-wide instance, delivering them as
 * broadcasts to PPScheduleReceiver rather than to a callback. startLocationUpdates stores the
 * session ID and lazily creates the client and request. It sets the updating flag and stamps
 * lastUpdateTime only once the request task succeeds. stopLocationUpdates clears the flag and,
 * when removal succeeds, zeroes lastUpdateTime, so isLocationFresh measures time since the last
 * successful request. Exceptions thrown while making either request are caught and sent to
 * ErrorLogger instead of reaching the caller.
 */
package jp.evvetro.android.obfuscated.geosession;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.tasks.PPScheduleReceiver;

public final class InsidePushLocationManager {
    private static InsidePushLocationManager instance;
    private LocationRequest locationRequest = null;
    private FusedLocationProviderClient locationClient = null;
    /**
     * Milliseconds since the epoch of the last successful request, or 0 for none, which
     * isLocationFresh treats as not fresh.
     */
    private long lastUpdateTime;
    private String sessionId;
    /**
     * Set true only in the success callback of a request, so it blocks a second
     * startLocationUpdates call only after the first request has succeeded.
     */
    private boolean locationUpdating;

    private InsidePushLocationManager() {
    }

    public static synchronized InsidePushLocationManager getInstance() {
        InsidePushLocationManager insidePushLocationManager;
        synchronized (InsidePushLocationManager.class) {
            if (instance == null) {
                instance = new InsidePushLocationManager();
            }
            insidePushLocationManager = instance;
        }
        return insidePushLocationManager;
    }

    /**
     * Creates the client once and keeps it; a null context leaves it null, and then start and stop
     * skip their requests.
     */
    private void initLocationClient(Context context) {
        if (context != null) {
            if (this.locationClient == null) {
                this.locationClient = LocationServices.getFusedLocationProviderClient(context);
            }
        }
    }

    /**
     * Start and stop build the same intent and request code, so the PendingIntent given to
     * removeLocationUpdates matches the one given to requestLocationUpdates.
     */
    private static PendingIntent createLocationPendingIntent(Context context) {
        Intent intent = new Intent(context, PPScheduleReceiver.class);
        intent.setAction("jp.pp.android.inside.location.changed");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, -585, intent, 134217728);
    }

    public final void stopLocationUpdates(Context context) {
        try {
            initLocationClient(context);
            if (this.locationClient != null) {
                this.locationClient.removeLocationUpdates(createLocationPendingIntent(context)).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public final void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            InsidePushLocationManager.this.resetLastUpdateTime();
                            return;
                        }
                        Exception exception = task.getException();
                        if (exception != null) {
                            new StringBuilder("[PPInsidePushLocationManager][removeLocationUpdates][onComplete] 位置情報更新解除 接続失敗:").append(exception.getLocalizedMessage());
                        }
                    }
                });
                // The flag is cleared without waiting for the removal task, so a start call right
                // after stop can issue a new request while the removal is still pending.
                this.locationUpdating = false;
            }
        } catch (IllegalStateException e) {
            new StringBuilder("IllegalStateException").append(e.getMessage());
            ErrorLogger.logError(context, ExceptionFormatter.format(e));
        } catch (SecurityException e) {
            new StringBuilder("SecurityException").append(e.getMessage());
            ErrorLogger.logError(context, ExceptionFormatter.format(e));
        } catch (Exception e) {
            ErrorLogger.logError(context, ExceptionFormatter.format(e));
        }
    }

    public final void startLocationUpdates(Context context, String sessionId) {
        if (!this.locationUpdating) {
            try {
                // The session ID is stored before the request is made, so it changes even when the
                // request later fails.
                this.sessionId = sessionId;
                initLocationClient(context);
                if (this.locationClient != null) {
                    this.locationClient.requestLocationUpdates(getLocationRequest(), createLocationPendingIntent(context)).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                InsidePushLocationManager.this.locationUpdating = true;
                                InsidePushLocationManager.this.lastUpdateTime = System.currentTimeMillis();
                                return;
                            }
                            Exception exception = task.getException();
                            if (exception != null) {
                                new StringBuilder("[PPInsidePushLocationManager][requestLocationUpdates][onComplete] 位置情報更新 接続失敗:").append(exception.getLocalizedMessage());
                                ErrorLogger.logError(context, ExceptionFormatter.format(exception));
                            }
                        }
                    });
                }
            } catch (NullPointerException e) {
                e.getMessage();
                ErrorLogger.logError(context, ExceptionFormatter.format(e));
            } catch (IllegalStateException e) {
                new StringBuilder("IllegalStateException").append(e.getMessage());
                ErrorLogger.logError(context, ExceptionFormatter.format(e));
            } catch (SecurityException e) {
                new StringBuilder("SecurityException").append(e.getMessage());
                ErrorLogger.logError(context, ExceptionFormatter.format(e));
            } catch (Exception e) {
                ErrorLogger.logError(context, ExceptionFormatter.format(e));
            }
        }
    }

    /**
     * Built on first use with a 1000 ms interval and fastest interval, then reused for every
     * request.
     */
    private LocationRequest getLocationRequest() {
        if (this.locationRequest == null) {
            this.locationRequest = LocationRequest.create();
            this.locationRequest.setPriority(102);
            this.locationRequest.setInterval(1000);
            this.locationRequest.setFastestInterval(1000);
        }
        return this.locationRequest;
    }

    public final void resetLastUpdateTime() {
        this.lastUpdateTime = 0;
    }

    /**
     * True for less than 60000 ms after the last successful request. With lastUpdateTime at
     * 1,000,000, a check at 1,059,999 is fresh and one at 1,060,000 is not.
     */
    public final boolean isLocationFresh() {
        boolean fresh = false;
        if (0 == this.lastUpdateTime) {
            return false;
        }
        if (System.currentTimeMillis() - this.lastUpdateTime < 60000) {
            fresh = true;
        }
        return fresh;
    }

    public final String getSessionId() {
        return this.sessionId;
    }
}
