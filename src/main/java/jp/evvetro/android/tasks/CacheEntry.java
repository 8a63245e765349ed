package jp.evvetro.android.tasks;

import java.util.Date;

/**
 * A PP beacon whose packet was decrypted locally: when, and the value the packet carried.
 */
final class CacheEntry {
    final Date timestamp;
    final int rssi;

    CacheEntry(Date timestamp, int rssi) {
        this.timestamp = timestamp;
        this.rssi = rssi;
    }
}
