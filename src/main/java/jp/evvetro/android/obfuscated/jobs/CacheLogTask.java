package jp.evvetro.android.obfuscated.jobs;

import android.content.Context;

import java.util.Date;

import jp.evvetro.android.logger.PPLoggerCfgManager;
import jp.evvetro.android.obfuscated.database3.LogDao;

/**
 * delete_cache_log: drops logger logs older than cache_log_interval minutes (30 days by default).
 */
public final class CacheLogTask extends BaseTask {

    @Override
    protected boolean run(Context context) {
        long lifetimeMinutes = PPLoggerCfgManager.getManager(context).getCfgInterval("cache_log_interval");
        LogDao.deleteLogsBefore(context, new Date(System.currentTimeMillis() - lifetimeMinutes * 60000L));
        return true;
    }
}
