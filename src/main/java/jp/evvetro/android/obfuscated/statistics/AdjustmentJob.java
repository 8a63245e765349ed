package jp.evvetro.android.obfuscated.statistics;

/**
 * A scheduled log send: its job id, when it is due and the log type it sends.
 */
public final class AdjustmentJob {
    private final int jobId;
    private final long sendTime;
    private final String logType;

    public AdjustmentJob(int jobId, long sendTime, String logType) {
        this.jobId = jobId;
        this.sendTime = sendTime;
        this.logType = logType;
    }

    public int getJobId() {
        return jobId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getLogType() {
        return logType;
    }
}
