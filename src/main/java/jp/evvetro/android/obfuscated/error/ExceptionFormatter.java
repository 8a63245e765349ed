package jp.evvetro.android.obfuscated.error;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 例外をログ用の文字列に変換します.
 */
public final class ExceptionFormatter {

    /**
     * The class name, the message and the stack trace, as Throwable.printStackTrace writes them.
     * A null throwable gives null.
     */
    public static String format(Throwable t) {
        if (t == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The message alone when there is no throwable, else the message followed by the trace.
     */
    public static String formatMessage(Throwable t, String message) {
        if (t == null) {
            return message;
        }
        return message + "\n" + format(t);
    }

    /**
     * Wraps the throwable for the named item: the item is the error name, the throwable's class
     * name the message when it has none. The code is always 0.
     */
    public static ErrorInfo format(Throwable t, String ruleName) {
        String message = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
        return new ErrorInfo(ruleName, 0, message, t);
    }
}
