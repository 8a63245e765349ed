package jp.evvetro.android.obfuscated.bluetooth;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import java.security.MessageDigest;

import jp.evvetro.android.obfuscated.model.PpBeaconData;

/**
 * Reads beacon advertisements. An iBeacon carries its UUID, major and minor in Apple manufacturer
 * data. A PP beacon's 20-byte payload (bytes 11 to 30, what ppbeaconauth receives) starts with its
 * beacon key (8 bytes, matched against the stored beaconkey as hex) and ends with 12 bytes masked
 * with the SHA-256 of the beacon's hashkey; the first unmasked byte is the battery level. The
 * beacons are hardware that is not here, so this layout is the SDK's stand-in for theirs.
 */
public final class AdvertisementParser {
    private static final int KEY_OFFSET = 11;
    private static final int KEY_LENGTH = 8;
    private static final int BLOCK_OFFSET = 19;
    private static final int BLOCK_LENGTH = 12;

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

    /** The PP beacon's key, as lower-case hex; null for a packet too short to carry one. */
    public static String extractBeaconId(byte[] packet) {
        if (packet == null || packet.length < KEY_OFFSET + KEY_LENGTH) {
            return null;
        }
        return ByteFormatter.toHexString(Arrays.copyOfRange(packet, KEY_OFFSET, KEY_OFFSET + KEY_LENGTH)).toLowerCase(Locale.US);
    }

    /**
     * Unmasks the PP beacon's 12 payload bytes with its hashkey.
     */
    public static byte[] decryptPayload(Context context, byte[] packet, PpBeaconData beacon) throws Exception {
        if (packet == null || beacon == null || TextUtils.isEmpty(beacon.hashKey)
                || packet.length < BLOCK_OFFSET + BLOCK_LENGTH) {
            return null;
        }
        byte[] mask = MessageDigest.getInstance("SHA-256").digest(beacon.hashKey.getBytes("UTF-8"));
        byte[] payload = new byte[BLOCK_LENGTH];
        for (int i = 0; i < BLOCK_LENGTH; i++) {
            payload[i] = (byte) (packet[BLOCK_OFFSET + i] ^ mask[i]);
        }
        return payload;
    }

    /** The battery level held in the decrypted block. */
    public static int getPayloadValue(byte[] decrypted) {
        if (decrypted == null || decrypted.length == 0) {
            return 0;
        }
        return decrypted[0] & 0xFF;
    }
}
