package jp.evvetro.android.obfuscated.jobs;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.evvetro.android.obfuscated.core.IdentityManager;
import jp.evvetro.android.obfuscated.database3.LogDao;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;

/**
 * The vl_user log: the device ID with the advertising ID, kept until send_log_task sends it.
 */
public final class AdIdTask extends BaseTask {

    @Override
    protected boolean run(Context context) {
        String adId = null;
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && !info.isLimitAdTrackingEnabled()) {
                adId = info.getId();
            }
        } catch (Exception e) {
            // Without Play services the log goes without the advertising ID.
            ErrorLogger.log(context, ExceptionFormatter.format(e));
        }
        Uri.Builder log = new Uri.Builder()
                .appendQueryParameter("cp_act", "vl_user")
                .appendQueryParameter("ex_id", IdentityManager.getInstance(context).getDeviceId())
                .appendQueryParameter("cp_tccm", String.valueOf(System.currentTimeMillis() / 1000));
        if (adId != null) {
            log.appendQueryParameter("adid", adId);
        }
        LogDao.saveLog(context, log.build().getEncodedQuery());
        return true;
    }
}
