/*
 * Wraps database work in execute(), which subclasses supply, and runs it through runWithRetry.
 * runWithRetry makes at most two attempts and returns the first successful result. An exception
 * whose message contains one of the lockedErrors phrases leads straight to a second attempt. Any
 * other exception, or a second failure, ends the loop, and null is returned without rethrowing.
 */
package jp.evvetro.android.obfuscated.retry;

/**
 * DBリトライ処理
 */
public abstract class RetryableDbOperation {

    /**
     * These are matched as substrings of the exception message, so wrapped or longer SQLite
     * messages still qualify for a retry.
     */
    private final String[] lockedErrors = {
            "database is locked",
            "database table is locked",
            "attempt to write a readonly database",
            "database schema has changed"
    };

    private final String[] corruptErrors = {
            "database disk image is malformed",
            "file is encrypted or is not a database"
    };

    /**
     * 実処理
     */
    public abstract Object execute() throws Exception;

    /**
     * リトライ処理
     * @return DB返り値
     */
    public final Object runWithRetry() {

        //2回まで試行する
        for (int i = 0; i < 2; i++) {
            try {

                return execute();

            } catch ( Exception e ) {
                new StringBuilder("【!!!").append(RetryableDbOperation.class.getSimpleName()).append("】");

                //DBが排他制御か、設定したエラーの場合リトライを許可する
                //それ以外は異常な要因のため、リトライしない
                boolean needRetry = false;
                // An exception with a null message is never retried.
                if ( e.getMessage() != null ) {
                    for (String locked : lockedErrors) {
                        if ( e.getMessage().indexOf(locked) != -1  ) {
                            needRetry = true;
                        }
                    }
                    if (!needRetry) {
                        for (String corrupt : corruptErrors) {
                            if ( e.getMessage().indexOf(corrupt) != -1 ) {
                                needRetry = false;
                            }
                        }
                    }
                }

                //リトライする
                if (needRetry) {
                    // The second attempt starts immediately, with no delay.
                    continue;
                } else {
                    break;
                }
            }
        }

        // Null here means both attempts failed or the error could not be retried. A caller cannot
        // tell this apart from execute() itself returning null.
        return null;
    }

}
