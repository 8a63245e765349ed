package jp.evvetro.android.obfuscated.error;

/**
 * An error with a name and a code, thrown by the validation rules and sent by the error report.
 * The stack trace is the one of the cause it was made from.
 */
public final class ErrorInfo extends Exception {

    private final String errorName;
    private final int errorCode;

    public ErrorInfo(String errorName, int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorName = errorName;
        this.errorCode = errorCode;
        if (cause != null) {
            setStackTrace(cause.getStackTrace());
        }
    }

    public final String getErrorName() {
        return errorName;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
