package jp.evvetro.android.obfuscated.beacon;

import android.content.Context;

import jp.evvetro.android.obfuscated.database.NotificationTable;
import jp.evvetro.android.obfuscated.model.NotificationEntry;
import jp.evvetro.android.obfuscated.provider.TableProvider;

/**
 * Counts the opening of a shown notice, which the opened-count limit of the frequency rules reads.
 */
public final class NotificationReadMarker {

    /** A notice that was never recorded as shown is left as it is. */
    public static boolean markAsRead(Context context, String noticeId) {
        NotificationTable table = TableProvider.getNotificationTable(context);
        if (table == null) {
            return false;
        }
        NotificationEntry entry = table.loadByNotificationId(context, noticeId);
        if (entry == null) {
            return false;
        }
        entry.openedCount++;
        return table.insert(context, entry);
    }
}
