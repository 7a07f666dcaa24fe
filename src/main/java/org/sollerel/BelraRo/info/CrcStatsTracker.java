/*
 * Runs a bitwise, reflected CRC-32 over bytes fed in one at a time, counting the bytes as it goes.
 * publishStats copies the count and the finished CRC into a WStats object. The constructor
 * registers that object in SystemInfo.cache under a fixed key.
 */
package org.sollerel.BelraRo.info;

import org.sollerel.BelraRo.util.SystemInfo;

public final class CrcStatsTracker {
    /**
     * The CRC starts at all ones.
     */
    public int crc = 0xFFFFFFFF;
    public int count = 0;
    public final CrcStats.WStats stats = new CrcStats.WStats();

    public CrcStatsTracker() {
        synchronized (SystemInfo.class) {
            SystemInfo.cache.put("optiStats", stats);
        }
    }

    // Feeds one byte into the CRC-32
    public void updateCrc(int data) {
        int c;

        count++;
        // Only the low byte of data counts; it is XORed into the low byte of the running CRC
        // before the eight shift steps.
        c = (data ^ crc) & 0xff;

        for (int i = 0; i < 8; i++) {
            if ((c & 1) == 1) {
                c = ((c >>> 1) ^ 0xEDB88320);
            } else {
                c = (c >>> 1);
            }
        }
        crc = c ^ (crc >>> 8);
    }

    public void publishStats() {
        stats.optiLCount = count;
        // XOR with all ones finishes the CRC, and widening to long then masking yields it as an
        // unsigned 32-bit value.
        stats.optiTimeMms = ((long) crc ^ 0xffffffffL) & 0xffffffffL;
    }
}
