package jp.evvetro.android.tasks;

/**
 * Broadcast actions of the batch tasks.
 */
final class Constants {
    /** Sent after the device ID is stored, for the host to resolve its Google product ID. */
    static final String ACTION_REGISTER_GOOGLE_PRODUCT_ID = "jp.evvetro.android.REGISTER_GOOGLE_PRODUCT_ID";

    private Constants() {
    }
}
