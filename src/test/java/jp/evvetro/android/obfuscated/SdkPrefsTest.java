package jp.evvetro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import jp.evvetro.android.obfuscated.beacon.BeaconRecordAccess;
import jp.evvetro.android.obfuscated.loghistory.ErrorLogSetting;
import jp.evvetro.android.obfuscated.prefs.AdjustmentLogQuery;
import jp.evvetro.android.obfuscated.prefs.AppStateUtil;
import jp.evvetro.android.obfuscated.prefs.PrefsStore;
import jp.evvetro.android.obfuscated.statistics.AdjustmentJob;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;

/**
 * The SDK states and schedules the batches, jobs and logger rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void detectionStopsWhileItsPermissionIsOffAndResumesAfter() {
        assertFalse(AppStateUtil.isGeoAreaDetecting(context));
        AppStateUtil.setGeoAreaStarted(context, true);
        assertTrue(AppStateUtil.isGeoAreaDetecting(context));

        AppStateUtil.setGeoAreaDisabled(context, true);
        assertFalse(AppStateUtil.isGeoAreaDetecting(context));
        assertTrue(AppStateUtil.isGeoAreaStarted(context));
        // The three-hour batch re-enables on the flag it reads back.
        assertTrue(PrefsStore.getBoolean(context, "pp_permission_data", "pp_negative_off_geoarea_flag"));
        AppStateUtil.setGeoAreaDisabled(context, false);
        assertTrue(AppStateUtil.isGeoAreaDetecting(context));
        assertFalse(AppStateUtil.isBeaconDetecting(context));
    }

    @Test
    public void aLogJobIsKeptOncePerIdUntilRemoved() {
        AdjustmentLogQuery.saveJob(context, 3588, 1000L, "IMP");
        AdjustmentLogQuery.saveJob(context, 3589, 2000L, null);
        AdjustmentLogQuery.saveJob(context, 3588, 3000L, "IMP");

        List<AdjustmentJob> jobs = AdjustmentLogQuery.queryAllJobs(context);
        assertEquals(2, jobs.size());
        assertEquals(3588, jobs.get(1).getJobId());
        assertEquals(3000L, jobs.get(1).getSendTime());
        assertEquals(null, jobs.get(0).getLogType());

        AdjustmentLogQuery.removeJob(context, 3589);
        assertEquals(1, AdjustmentLogQuery.getJobIds(context).size());
        // Cancelling every job drops the whole list.
        PrefsStore.remove(context, "pp_schedule", "pp_send_log_job_id_list");
        assertTrue(AdjustmentLogQuery.queryAllJobs(context).isEmpty());
    }

    @Test
    public void stoppedErrorLoggingKeepsNothing() throws Exception {
        // The record database outlives a test (its helper is process-wide), so it is emptied first.
        BeaconRecordAccess.deleteRecordByKey(context, "9999");
        new ErrorLogSetting(context).setStopFlag(true);
        ErrorLogger.log(context, "while stopped");
        assertEquals(0, BeaconRecordAccess.getRecordCount(context));
        new ErrorLogSetting(context).setStopFlag(false);
        ErrorLogger.log(context, "after");
        assertEquals(1, BeaconRecordAccess.getRecordCount(context));
    }
}
