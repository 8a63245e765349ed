package jp.evvetro.android.tasks;

import android.content.Intent;

/**
 * Small helpers of the batch tasks.
 */
final class Utils {
    private Utils() {
    }

    static Intent createIntent(String action) {
        return new Intent(action);
    }
}
