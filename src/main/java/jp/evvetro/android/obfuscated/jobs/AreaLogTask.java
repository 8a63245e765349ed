package jp.evvetro.android.obfuscated.jobs;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.evvetro.android.obfuscated.beacon.LocationDataStore;
import jp.evvetro.android.obfuscated.database3.LogDao;
import jp.evvetro.android.obfuscated.model.ErrorLogItem;
import jp.evvetro.android.obfuscated.statistics.RequestSender;

/**
 * send_log_task: hands the logger's logs (vl_user, vl_area) to the SDK's log upload and sends them.
 */
public final class AreaLogTask extends BaseTask {
    private static final String LOG_TYPE = "ibeacon_act";

    @Override
    protected boolean run(Context context) {
        List<Pair<Long, String>> logs = LogDao.queryLogsBefore(context, new Date(System.currentTimeMillis() + 1000L));
        if (logs == null || logs.isEmpty()) {
            return true;
        }
        List<Long> moved = new ArrayList<>();
        for (Pair<Long, String> log : logs) {
            ErrorLogItem item = new ErrorLogItem();
            item.sendLog = log.second;
            item.sendLogType = LOG_TYPE;
            if (LocationDataStore.insertLocationData(context, item) != -1) {
                moved.add(log.first);
            }
        }
        LogDao.deleteLogs(context, moved);
        RequestSender.getInstance(context).sendRequest(LOG_TYPE);
        return true;
    }
}
