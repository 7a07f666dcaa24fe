/*
 * Computes a standard CRC-32 over values fed one byte at a time and counts the bytes fed.
 * updateStats publishes both values through a WStats object that the constructor registers in
 * SystemInfo.cache under "optiStats".
 */
package org.sollerel.BelraRo.info;

import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.SystemInfo;

public class CrcStats {

    public static class WStats implements DontObfuscate {
        public long optiLCount;
        public long optiTimeMms;
    }

    /**
     * All bits set is the CRC-32 start value, and reset restores it.
     */
    private int crc = 0xffffffff;
    private int count = 0;

    private final WStats stats = new WStats();

    public CrcStats() {
        SystemInfo.cache.put("optiStats", stats);
    }

    private void updateByte(int b) {
        count++;
        int i;
        int mask;
        b = (crc ^ b) & 0xff;
        for (i = 0; i < 8; i++) {
            // mask is all ones when the low bit is 1 and zero otherwise, so the polynomial is
            // XORed in without a branch.
            mask = -(b & 1);
            b = (b >>> 1) ^ (0xEDB88320 & mask);
        }
        crc = b ^ (crc >>> 8);
    }

    public void reset() {
        crc = 0xffffffff;
        count = 0;
    }

    public void updateInt(int v) {
        // Only the two low bytes are fed, low byte first, so 0x1234 adds 0x34 and then 0x12.
        updateByte(v & 0xff);
        updateByte((v >> 8) & 0xff);
    }

    public void updateShort(short v) {
        updateByte(v & 0xff);
        updateByte((v >> 8) & 0xff);
    }

    public void updateLong(long v) {
        // The four low bytes are fed, low byte first; bits above bit 31 do not affect the
        // checksum.
        updateByte((int) (v & 0xff));
        updateByte((int) ((v >> 8) & 0xff));
        updateByte((int) ((v >> 16) & 0xff));
        updateByte((int) ((v >> 24) & 0xff));
    }

    public void updateStats() {
        // The same WStats object stays registered from the constructor, so this updates what the
        // cache holds: optiLCount gets the byte count and optiTimeMms gets the final checksum.
        stats.optiLCount = count;
        stats.optiTimeMms = getChecksum();
    }

    private long getChecksum() {
        // The final XOR with all ones is masked to 32 bits, so the result is a non-negative long.
        return (long) ((crc ^ 0xffffffffL) & 0xffffffffL);
    }
}
