package jp.evvetro.android.obfuscated.secure;

import java.util.regex.Pattern;

/**
 * The form a device id must have: a UUID in its 8-4-4-4-12 hex text.
 */
public final class SecureBundle {
    private static final Pattern DEVICE_ID = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    public final boolean matches(String deviceId) {
        return DEVICE_ID.matcher(deviceId).matches();
    }
}
