package jp.evvetro.android.obfuscated.tagvisit;

import android.content.Context;
import android.content.Intent;

import jp.evvetro.android.PPiBeaconTagVisit;

/**
 * Tells the app of a tag visit: the BEACON_TAG broadcast that PPSdkApiReceiver dispatches to
 * onBeaconTagArrive, onBeaconTagSighting and onBeaconTagDepart.
 */
public final class TagVisitStore {
    private TagVisitStore() {
    }

    public static void saveTagVisit(Context context, PPiBeaconTagVisit tagVisit) {
        send(context, "ppsdk_action_beacon_tag_arrive", tagVisit);
    }

    public static void mergeTagVisit(Context context, PPiBeaconTagVisit tagVisit) {
        send(context, "ppsdk_action_beacon_tag_visit", tagVisit);
    }

    public static void closeTagVisit(Context context, PPiBeaconTagVisit tagVisit) {
        send(context, "ppsdk_action_beacon_tag_depart", tagVisit);
    }

    private static void send(Context context, String key, PPiBeaconTagVisit tagVisit) {
        if (context == null || tagVisit == null) {
            return;
        }
        Intent intent = new Intent("jp.evvetro.android.BEACON_TAG");
        intent.setPackage(context.getPackageName());
        intent.putExtra(key, tagVisit);
        context.sendBroadcast(intent);
    }
}
