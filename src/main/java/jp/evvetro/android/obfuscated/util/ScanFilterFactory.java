package jp.evvetro.android.obfuscated.util;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Scan filters for the beacons the SDK knows: PP beacons (service data of the Battery Service
 * UUID 0x180F) and iBeacons of a stored proximity UUID (Apple manufacturer data).
 */
public final class ScanFilterFactory {
    private static final ParcelUuid PP_SERVICE_UUID = ParcelUuid.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    private static final int APPLE_MANUFACTURER_ID = 0x004C;

    private ScanFilterFactory() {
    }

    public static ScanFilter createDefaultFilter() {
        return new ScanFilter.Builder().setServiceData(PP_SERVICE_UUID, new byte[0], new byte[0]).build();
    }

    public static ScanFilter createUuidFilter(UUID uuid) {
        // iBeacon manufacturer data: type 0x02, length 0x15, the 16-byte UUID, major, minor, power.
        ByteBuffer data = ByteBuffer.allocate(23);
        ByteBuffer mask = ByteBuffer.allocate(23);
        data.put((byte) 0x02).put((byte) 0x15)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        for (int i = 0; i < 18; i++) {
            mask.put((byte) 0xFF);
        }
        return new ScanFilter.Builder().setManufacturerData(APPLE_MANUFACTURER_ID, data.array(), mask.array()).build();
    }
}
