package jp.evvetro.android.obfuscated.recorder;

import android.content.Context;
import android.content.Intent;

import jp.evvetro.android.PPiBeaconVisit;

/**
 * Tells the app of a beacon visit: the BEACON broadcast that PPSdkApiReceiver dispatches to
 * onBeaconArrive, onBeaconSighting and onBeaconDepart.
 */
public final class VisitRecorder {
    private VisitRecorder() {
    }

    public static void saveNewVisit(Context context, PPiBeaconVisit visit) {
        send(context, "ppsdk_action_beacon_arrive", visit);
    }

    public static void saveSessionVisit(Context context, PPiBeaconVisit visit) {
        send(context, "ppsdk_action_beacon_visit", visit);
    }

    public static void saveRecordVisit(Context context, PPiBeaconVisit visit) {
        send(context, "ppsdk_action_beacon_depart", visit);
    }

    private static void send(Context context, String key, PPiBeaconVisit visit) {
        if (context == null || visit == null) {
            return;
        }
        Intent intent = new Intent("jp.evvetro.android.BEACON");
        intent.setPackage(context.getPackageName());
        intent.putExtra(key, visit);
        context.sendBroadcast(intent);
    }
}
