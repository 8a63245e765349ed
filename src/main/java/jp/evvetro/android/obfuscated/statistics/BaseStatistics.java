package jp.evvetro.android.obfuscated.statistics;

import android.content.Context;
import android.net.Uri;

import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.util.DeviceUtil;

/**
 * Base of a log entry: subclasses append their parameters to the builder and name the log type;
 * save keeps it with the fields every log carries in front.
 */
public abstract class BaseStatistics {

    protected final Context context;
    protected final Uri.Builder builder = new Uri.Builder();

    protected BaseStatistics(Context context) {
        this.context = context;
    }

    /** The SDK version code sent as cp_tccm. */
    protected final String getTccm() {
        return String.valueOf(IdentityManager.getVersionCode());
    }

    /** The advertising id, or "" when it can't be had. */
    protected final String getAdvertisingId() {
        return DeviceUtil.getAdvertisingId(context);
    }

    /** The text percent-encoded (null stays null). */
    protected static String encode(String text) {
        return text == null ? null : Uri.encode(text);
    }

    protected abstract void appendQueryParameters();

    /** Keeps the entry for sending, as a log of its type. */
    public final void save() {
        appendQueryParameters();
        ErrorLogger.saveQuery(context, getLogType(), builder.build().getEncodedQuery());
    }

    protected abstract String getLogType();
}
