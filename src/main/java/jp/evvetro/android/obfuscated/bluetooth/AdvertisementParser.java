package jp.evvetro.android.obfuscated.bluetooth;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.evvetro.android.obfuscated.model.BeaconInfo;

/**
 * Reads beacon advertisements. An iBeacon carries its UUID, major and minor in Apple manufacturer
 * data. A PP beacon carries, in the service data that starts at byte 11, its beacon key (bytes 11
 * to 14, matched against the stored beaconkey) and one AES block (bytes 15 to 30) that the
 * beacon's hashkey decrypts; the block's first byte is the battery level.
 */
public final class AdvertisementParser {
    private static final int KEY_OFFSET = 11;
    private static final int KEY_LENGTH = 4;
    private static final int BLOCK_OFFSET = 15;
    private static final int BLOCK_LENGTH = 16;

    private AdvertisementParser() {
    }

    /**
     * @return the iBeacon's UUID (upper case, with dashes), major and minor as decimal text, or
     * null when the packet holds no iBeacon data
     */
    public static List<String> parseIdentifiers(byte[] packet) {
        if (packet == null) {
            return null;
        }
        int i = 0;
        while (i + 1 < packet.length) {
            int length = packet[i] & 0xFF;
            if (length == 0 || i + length >= packet.length) {
                break;
            }
            int type = packet[i + 1] & 0xFF;
            // Manufacturer data: Apple's id 0x004C, then type 0x02 and length 0x15.
            if (type == 0xFF && length >= 26 && (packet[i + 2] & 0xFF) == 0x4C && packet[i + 3] == 0
                    && packet[i + 4] == 0x02 && packet[i + 5] == 0x15) {
                String hex = ByteFormatter.toHexString(Arrays.copyOfRange(packet, i + 6, i + 22));
                String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
                        + "-" + hex.substring(16, 20) + "-" + hex.substring(20);
                int major = ((packet[i + 22] & 0xFF) << 8) | (packet[i + 23] & 0xFF);
                int minor = ((packet[i + 24] & 0xFF) << 8) | (packet[i + 25] & 0xFF);
                List<String> ids = new ArrayList<>();
                ids.add(uuid.toUpperCase(Locale.US));
                ids.add(String.valueOf(major));
                ids.add(String.valueOf(minor));
                return ids;
            }
            i += length + 1;
        }
        return null;
    }

    /** The PP beacon's key, as hex text; null for a packet too short to carry one. */
    public static String extractBeaconId(byte[] packet) {
        if (packet == null || packet.length < KEY_OFFSET + KEY_LENGTH) {
            return null;
        }
        return ByteFormatter.toHexString(Arrays.copyOfRange(packet, KEY_OFFSET, KEY_OFFSET + KEY_LENGTH));
    }

    /**
     * Decrypts the PP beacon's block with its hashkey (32 hex digits, AES-128).
     */
    public static byte[] decryptPayload(Context context, byte[] packet, BeaconInfo beacon) throws Exception {
        if (packet == null || beacon == null || TextUtils.isEmpty(beacon.encryptionKey)
                || packet.length < BLOCK_OFFSET + BLOCK_LENGTH) {
            return null;
        }
        byte[] key = hexToBytes(beacon.encryptionKey);
        if (key == null || key.length != 16) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(packet, BLOCK_OFFSET, BLOCK_LENGTH);
    }

    /** The battery level held in the decrypted block. */
    public static int getPayloadValue(byte[] decrypted) {
        if (decrypted == null || decrypted.length == 0) {
            return 0;
        }
        return decrypted[0] & 0xFF;
    }

    private static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < out.length; i++) {
                out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return out;
    }
}
