package jp.evvetro.android.obfuscated.sender;

import android.content.Context;

import jp.evvetro.android.PPElementInf;
import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.PPGeoAreaTag;
import jp.evvetro.android.PPTagInf;
import jp.evvetro.android.tasks.HandlerThreadManager;
import jp.evvetro.android.tasks.NotificationTask;

/**
 * Sends the tag notification of each tag of an area the user arrived at, stays in or left. An
 * arrival uses the tag's notice list; staying and leaving use the list pushed for that event.
 */
public final class GeoAreaNotifier {
    private static final String TAG_DIR = "geoarea";
    private static final String ELEMENT_KIND = "g";

    private GeoAreaNotifier() {
    }

    public static void notifyAt(Context context, PPGeoAreaResult result) {
        notifyTags(context, result, null);
    }

    public static void notifyInside(Context context, PPGeoAreaResult result) {
        notifyTags(context, result, "inside");
    }

    public static void notifyLeft(Context context, PPGeoAreaResult result) {
        notifyTags(context, result, "left");
    }

    private static void notifyTags(final Context context, PPGeoAreaResult result, String event) {
        if (context == null || result == null || result.getPpGeoArea() == null) {
            return;
        }
        PPElementInf element = new PPElementInf(ELEMENT_KIND, result.getPpGeoArea().getGeoAreaId());
        for (PPGeoAreaTag tag : result.getPpGeoArea().getTags()) {
            if (tag == null) {
                continue;
            }
            final PPTagInf tagInf = new PPTagInf(tag.getTagId(), TAG_DIR, event, element);
            HandlerThreadManager.getInstance(context).runOnNotificationThread(new Runnable() {
                @Override
                public void run() {
                    new NotificationTask().notifyTag(context, tagInf, false);
                }
            });
        }
    }
}
