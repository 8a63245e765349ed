package jp.evvetro.android.obfuscated.push;

import android.content.Context;

import java.util.Map;

import jp.evvetro.android.notification.NotificationCreator;
import jp.evvetro.android.notification.NotificationData;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.util.PushUtil;

/**
 * Shows a notice that the server pushed (request_type "serverPush") as a local notification. The
 * notice's fields come under the same "pp2_asns_" prefix as its id.
 */
public final class ServerPushHandler {

    public final void handle(Context context, Map<String, String> messageData) {
        if (context == null || messageData == null) {
            return;
        }
        if (!AppStateUtil.isPushActive(context) || !PushUtil.isNotificationEnabled(context)) {
            return;
        }
        NotificationData data = new NotificationData();
        data.setType(NotificationData.NotificationType.NOTIFICATION_BAR);
        data.setNoticeId(messageData.get("pp2_asns_notice_id"));
        data.setTitle(messageData.get("pp2_asns_title"));
        data.setMessage(messageData.get("pp2_asns_message"));
        data.setUrl(messageData.get("pp2_asns_url"));
        data.setDistributionNoticeData(messageData.get("pp2_asns_distribution_notice_data"));
        NotificationCreator.issueNotification(context, data, null, null, null);
    }
}
