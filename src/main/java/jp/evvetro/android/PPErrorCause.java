package jp.evvetro.android;

import java.io.Serializable;

/**
 * SDK内で処理が止まった原因です（ERROR_CAUSEブロードキャストで届きます）。
 */
public class PPErrorCause implements Serializable {
    public enum ErrorKind {
        NOTIFICATION
    }

    public enum ErrorCause {
        FREQUENCY,
        FREQUENCY_PER_NOTIFICATION,
        FREQUENCY_OPENED_COUNT,
        FREQUENCY_PER_DAY,
        FREQUENCY_NG_TIME,
        FREQUENCY_LOCAL_PER_DAY,
        FREQUENCY_LOCAL_NG_TIME,
        NOTIFICATION_INFO
    }

    private final ErrorKind errorKind;
    private final ErrorCause errorCause;

    public PPErrorCause(ErrorKind errorKind, ErrorCause errorCause) {
        this.errorKind = errorKind;
        this.errorCause = errorCause;
    }

    public ErrorKind getErrorKind() { return errorKind; }
    public ErrorCause getErrorCause() { return errorCause; }
}
