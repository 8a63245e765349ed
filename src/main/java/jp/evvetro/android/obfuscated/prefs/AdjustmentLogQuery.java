package jp.evvetro.android.obfuscated.prefs;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.statistics.AdjustmentJob;

/**
 * The scheduled log send jobs, one per job id, kept as a JSON list in "pp_schedule" under
 * "pp_send_log_job_id_list" (removing that key forgets them all).
 */
public final class AdjustmentLogQuery {

    private static final String FILE = "pp_schedule";
    private static final String KEY = "pp_send_log_job_id_list";

    public static synchronized List<AdjustmentJob> queryAllJobs(Context context) {
        List<AdjustmentJob> jobs = new ArrayList<>();
        String json = PrefsStore.getString(context, FILE, KEY);
        if (json == null) {
            return jobs;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject job = array.getJSONObject(i);
                jobs.add(new AdjustmentJob(job.getInt("job_id"), job.getLong("send_time"),
                        job.isNull("log_type") ? null : job.getString("log_type")));
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        return jobs;
    }

    public static List<Integer> getJobIds(Context context) {
        List<Integer> ids = new ArrayList<>();
        for (AdjustmentJob job : queryAllJobs(context)) {
            ids.add(job.getJobId());
        }
        return ids;
    }

    /** Replaces the job of the same id. */
    public static synchronized void saveJob(Context context, int jobId, long sendTime, String logType) {
        List<AdjustmentJob> jobs = queryAllJobs(context);
        jobs.add(new AdjustmentJob(jobId, sendTime, logType));
        write(context, jobs, jobId, jobs.size() - 1);
    }

    public static synchronized void removeJob(Context context, int jobId) {
        write(context, queryAllJobs(context), jobId, -1);
    }

    /** Writes the jobs, leaving out those with the id except the one at index keep. */
    private static void write(Context context, List<AdjustmentJob> jobs, int jobId, int keep) {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < jobs.size(); i++) {
                AdjustmentJob job = jobs.get(i);
                if (job.getJobId() == jobId && i != keep) {
                    continue;
                }
                array.put(new JSONObject().put("job_id", job.getJobId()).put("send_time", job.getSendTime())
                        .put("log_type", job.getLogType() == null ? JSONObject.NULL : job.getLogType()));
            }
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        PrefsStore.putString(context, FILE, KEY, array.toString());
    }
}
