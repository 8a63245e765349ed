package jp.evvetro.android.obfuscated.provider;

import android.content.Context;

import jp.evvetro.android.obfuscated.database.NotificationTable;
import jp.evvetro.android.obfuscated.database2.NotificationDatabaseHelper;

/**
 * The notification table on the notification database, or null while it cannot be opened.
 */
public final class TableProvider {

    public static NotificationTable getNotificationTable(Context context) {
        NotificationDatabaseHelper helper = NotificationDatabaseHelper.getInstance(context);
        return helper == null ? null : new NotificationTable(helper.getWritableDatabase());
    }

    public static NotificationTable findNotificationTable(Context context) {
        return getNotificationTable(context);
    }
}
