/*
 * Location helpers built on LocationManager and the secure settings store. getBestLocation and
 * getRecentLocation both read cached fixes through getLastKnownLocation, filter them with
 * isRecentAccurate, and keep the fix with the smallest accuracy radius. getBestLocation uses fixed
 * limits, while getRecentLocation takes its limits from app config preferences.
 * requestLocationUpdates checks permissions, provider state and whether the polling class loads,
 * then restarts polling. restartLocation posts that work to the main thread, and it runs only when
 * the app is registered and not opted out. The remaining methods are stateless checks on
 * permissions, distance and the location switch.
 */
package jp.evvetro.android.obfuscated.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.geosession.LocationServicesManager;
import jp.evvetro.android.obfuscated.prefs.AppConfigPrefs;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.tasks.HandlerThreadManager;

public final class LocationUtil {

    /**
     * なるべく精度の良い位置情報を返します
     *
     * @param context コンテキスト
     * @return Location 取得できなかった場合にはnullが返ります
     */
    public static Location getBestLocation(final Context context) {
        // Only cached fixes are read; no new fix is requested.
        Location lastGps = getLastKnownLocation(context, LocationManager.GPS_PROVIDER);
        Location lastNetwork = getLastKnownLocation(context, LocationManager.NETWORK_PROVIDER);

        if (lastGps != null && lastNetwork != null) {
            // Fresh means at most 15 minutes old (900000 ms) with accuracy within 300 m. When both
            // fixes exist and both are fresh, the smaller accuracy value wins. If neither is
            // fresh, null is returned.
            boolean isRecentGps = isRecentAccurate(lastGps, 15 * 60 * 1000, 300);
            boolean isRecentNetwork = isRecentAccurate(lastNetwork, 15 * 60 * 1000, 300);

            if (isRecentGps && isRecentNetwork) {
                return (lastGps.getAccuracy() <= lastNetwork.getAccuracy()) ? lastGps : lastNetwork;
            } else if (isRecentGps) {
                return lastGps;
            } else if (isRecentNetwork) {
                return lastNetwork;
            } else {
                return null;
            }
        } else if (lastGps != null) {
            // A single available fix is returned without any check on its age or accuracy.
            return lastGps;
        } else if (lastNetwork != null) {
            return lastNetwork;
        } else {
            return null;
        }
    }

    /**
     * 最新の位置情報を返します
     *
     * @param context      the application context
     * @param providerName the provider name
     * @return the last known location
     */
    public static Location getLastKnownLocation(final Context context, final String providerName) {
        if (context == null) {
            return null;
        }

        String name = providerName;
        // A null or empty provider name falls back to GPS.
        if (TextUtils.isEmpty(name)) {
            name = LocationManager.GPS_PROVIDER;
        }

        Location loc = null;
        try {
            LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return null;
            }
            loc = locationManager.getLastKnownLocation(name);
        } catch (SecurityException exc) {
            ErrorLogger.log(context, ExceptionFormatter.format(exc));
        }

        return loc;
    }


    /*
    *  より正確な位置情報を返す
    *  @param loc1 Location
    *  @param loc2 Location
    *  @return loc1とloc2の内、正確性の高いものを返す
    */
    private static Location pickMoreAccurate(Location loc1, Location loc2) {
        // A lower getAccuracy value means a tighter radius. Ties go to loc1, a single non-null
        // argument is returned as is, and two nulls give null.
        if (loc1 != null && loc2 != null) {
            return (loc1.getAccuracy() <= loc2.getAccuracy()) ? loc1 : loc2;
        } else if (loc1 == null) {
            return loc2;
        } else {
            return loc1;
        }
    }

    /**
     * Indicates whether the distance between the two points is within the given distance.
     *
     * @param lat1       a geographical coordinate point
     * @param lon1       a geographical coordinate point
     * @param lat2       a geographical coordinate point.
     * @param lon2       a geographical coordinate point
     * @param distanceKm the maximum distance, compared with the result of Location.distanceBetween (meters)
     * @return true if the distance is within the given distance
     */
    public static boolean isWithinDistance(final double lat1, final double lon1, final double lat2,
                                            final double lon2, final int distanceKm) {

        float[] results = new float[1];
        // distanceBetween writes meters into results[0], so distanceKm is compared as meters: 1500
        // m against 1000 gives false.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return (results[0] <= distanceKm);
    }

    /**
     * isRecentAccurate
     * @param location the location
     * @param maxDistance the maximum age of the location (milliseconds)
     * @param accurate the maximum accuracy value (meters)
     * @return true if the location is recent and accurate enough
     */
    public static boolean isRecentAccurate(final Location location, final long
        maxDistance, final double accurate) {
        if (location != null) {
            long now = System.currentTimeMillis();
            // Age is the current time minus the fix time, in milliseconds. For example, a fix
            // taken 10 minutes ago with 50 m accuracy passes limits of 15 minutes and 300 m.
            if (now - location.getTime() <= maxDistance
                && location.getAccuracy() <= accurate) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>位置情報モジュール存在確認</p>
     * @param context コンテキスト
     * @return 位置情報モジュールが存在するか存在しないか true or false
     */
    public static boolean isLocationModuleAvailable(Context context) {
        Throwable error;
        try {
            // Loads the polling manager class by name. If loading fails, the error is logged and
            // false is returned.
            return Class.forName(LocationServicesManager.class.getName()) != null;
        } catch (NoClassDefFoundError e) {
            error = e;
            e.getMessage();
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            error = e;
        } catch (Exception e) {
            error = e;
            e.getMessage();
        }
        ErrorLogger.log(context, ExceptionFormatter.format(error));
        return false;
    }

    public static void requestLocationUpdates(final Context context) {
        boolean isGrantedCoarse = DeviceUtil.hasPermission(context, Manifest.permission
                .ACCESS_COARSE_LOCATION);
        boolean isGrantedFine = DeviceUtil.hasPermission(context, Manifest.permission
                .ACCESS_FINE_LOCATION);
        // Either coarse or fine location permission is enough to continue.
        if (!isGrantedCoarse && !isGrantedFine) {
            return;
        }
        // プロバイダー有効チェック
        LocationManager locationManager = (LocationManager)
            context.getSystemService(Context.LOCATION_SERVICE);
        // A null manager skips the provider check instead of stopping. With a manager, at least
        // one of the network or GPS providers must be enabled.
        if (null != locationManager) {
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return;
            }
        }
        if (!isLocationModuleAvailable(context)) {
            return;
        }
        // Polling restarts only after the permission, provider and class checks all pass.
        LocationServicesManager.getInstance(context).restartPolling();
    }

    /**
     * SDKのsuspend解除時に位置情報取得を再開する
     *
     * @param context アプリケーションのコンテキスト
     */
    public static void restartLocation(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The registration status is checked only when the app has not opted out.
                    if (!AppStateUtil.isOptedOut(context)) {
                        // 登録ステータス確認
                        if (AppStateUtil.isRegistered(context)) {
                            // 位置情報送信開始(位置情報更新)
                            requestLocationUpdates(context);
                        }
                    }
                } catch (Exception e) {
                    StringBuilder log = new StringBuilder();
                    log.append("[restartLocation] : ").append(e.getMessage());
                    ErrorLogger.log(context, log.toString());
                }
            }
        };
        // The work runs on the main thread, and exceptions inside run() are logged.
        HandlerThreadManager.getInstance(context).runOnMainThread(runnable);
    }

    public static Location getRecentLocation(final Context context) {
        if (context == null) {
            return null;
        }
        try {
            // The accuracy limit, in meters, comes from app config.
            int recentAccLoc = AppConfigPrefs.getLocAccuracy(context);
            Location gps = null, network = null, fused = null;

            long    maxTime;
            if (context == null) {
                maxTime = 60000L;
            } else {
                // loc_timestamp is stored in seconds with a default of 60 and converted to
                // milliseconds: 60 → 60000.
                maxTime = PrefsStore.getInt(context, "pp_app_config", "loc_timestamp", 60) * 1000L;
            }

            gps = getLastKnownLocation(context, LocationManager.GPS_PROVIDER);
            if (!isRecentAccurate(gps, maxTime, recentAccLoc)) {
                gps = null;
            }
            network = getLastKnownLocation(context, LocationManager.NETWORK_PROVIDER);
            if (!isRecentAccurate(network, maxTime, recentAccLoc)) {
                network = null;
            }
            fused = getLastKnownLocation(context, LocationManager.FUSED_PROVIDER);
            if (!isRecentAccurate(fused, maxTime, recentAccLoc)) {
                fused = null;
            }
            if (gps != null || network != null || fused != null) {
                // Among the fresh fixes, the one with the smallest accuracy value is returned. For
                // example, GPS at 20 m, no network fix and fused at 15 m gives the fused fix.
                return pickMoreAccurate(pickMoreAccurate(gps, network), fused);
            }
        } catch (Exception e) {
        }
        // Reached when no fix is fresh or when any exception occurred, since exceptions are
        // swallowed.
        return null;
    }

    /**
     * <p>位置情報が許可されているかを確認します。<br>
     * Android 6以降では、ACCESS_FINE_LOCATIONが許可されている必要があります</p>
     * @param context コンテキスト
     * @return ACCESS_FINE_LOCATIONが許可されている、またはAndroid 6未満：true、それ以外：false
     */
    public static boolean hasFineLocationPermission(final Context context) {
        // Below API 23, permissions are granted at install, so true is returned. From API 23, a
        // check that throws counts as not granted.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // ACCESS_FINE_LOCATION パーミッションチェック
            boolean isFineLocated = false;
            try {
                isFineLocated = ContextCompat.checkSelfPermission(context, Manifest.permission
                        .ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            return isFineLocated;
        } else {
            // Android 6.0未満は常にtrue
            return true;
        }
    }

    public static boolean isLocationEnabled(final Context context) {
        // Below API 19, the allowed-providers string is searched for gps or network.
        if (Build.VERSION.SDK_INT < 19) {
            String providersStr = Settings.Secure.getString(context.getContentResolver(), Settings
                    .Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(providersStr)) {
                return false;
            } else {
                return providersStr.contains(LocationManager.GPS_PROVIDER) || providersStr
                        .contains(LocationManager.NETWORK_PROVIDER);
            }
        } else {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings
                        .Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }

            // Any mode other than off counts as enabled. A missing setting returns false.
            return (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                    || locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING
                    || locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        }
    }
}
