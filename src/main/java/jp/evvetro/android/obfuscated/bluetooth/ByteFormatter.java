package jp.evvetro.android.obfuscated.bluetooth;

/**
 * Hex text of packet bytes, for logs and beacon keys.
 */
public final class ByteFormatter {
    private ByteFormatter() {
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
