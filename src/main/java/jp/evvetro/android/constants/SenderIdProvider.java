package jp.evvetro.android.constants;

/**
 * The SDK's own FCM sender (the project number of its Firebase project, see SdkInstanceProvider).
 * The maker's project is not part of this tree, so this is a placeholder number.
 */
public final class SenderIdProvider {
    private static final String SENDER_ID = "100000000000";

    private SenderIdProvider() {
    }

    public static String getSenderId() {
        return SENDER_ID;
    }
}
