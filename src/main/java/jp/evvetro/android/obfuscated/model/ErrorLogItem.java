package jp.evvetro.android.obfuscated.model;

/**
 * A log waiting to be sent: its query, its type and the number of failed sends.
 */
public class ErrorLogItem {
    public int id;
    public String sendLog;
    public String sendLogType;
    public int sendLogFaultCount;
}
