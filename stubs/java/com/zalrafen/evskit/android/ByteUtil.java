// Stand-in for the EVS SDK's byte helpers.
package com.zalrafen.evskit.android;

public final class ByteUtil {
    private ByteUtil() {
    }

    /** Copies src[start until end] into dst at destOffset. */
    public static void copyRange(int destOffset, int start, int end, byte[] src, byte[] dst) {
        System.arraycopy(src, start, dst, destOffset, end - start);
    }
}
