/*
 * Loads the native library and wraps its calls. loadBorders passes the map path and display value
 * to native init, then XORs the raw world_borders resource with the returned bytes to fill the
 * 258-byte borders table. getElevation guards a null position before asking the native code for
 * terrain height.
 */
package org.sollerel.BelraRo.util;

import android.graphics.Bitmap;

import java.io.DataInputStream;

import geodesy.LonLat;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;

public abstract class NativeLibrary
{
    public static byte[] borders = null;

    public static void loadBorders() {
        // tmp needs at least 297 bytes, since the loop reads up to tmp[296]; a shorter or null
        // result throws inside the try and is caught below.
        byte[] tmp = init(AppConfig.getFile("Map/gec").getAbsolutePath(), SystemInfo.getDeviceInfo().display.mm);
        // Allocated before reading, so after a failure borders is partly filled rather than null.
        borders = new byte[258];

        try {
            try (DataInputStream is = new DataInputStream(
                    AppConfig.getContext().getResources().openRawResource(R.raw.world_borders))) {
                // the resource is XOR-masked with the key from the native library;
                // bytes 13..141 and 168..296 make up the table, reading stops after byte 297
                for (int i = 0; i < 512; ++i) {
                    byte tval = is.readByte();
                    byte val = (byte) (tval ^ tmp[i]);
                    if (i < 13) {
                        continue;
                    }
                    if (i < 142) {
                        borders[i - 13] = val;
                    } else if (i < 168) {
                        continue;
                    } else if (i < 297) {
                        // This is i - 39, so i=168 lands at 129 and i=296 at 257, filling the
                        // table's second half.
                        borders[i - 13 - 129 + 129 - 13 - 13] = val;
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logVerbose("Cannot initialize native libary");
        }
    }


    static {
        // A link failure is only logged so the class still loads; later native calls then throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("belraro-native");
        } catch (UnsatisfiedLinkError e) {
            Logger.logVerboseException(e);
        }
    }

    private static native byte[] init(String mapPath, double displayDpi);

    private static native double getTerrainElevation(double lon, double lat);

    public static native void renderElevationTile(Bitmap bm, int level, int x, int y, int intensity, boolean mCoG);

    public static native void clearElevationTileCache();

    public static double getElevation(LonLat pos) {
        // A null position yields NaN without calling native code.
        if (pos == null) return Double.NaN;
        return getTerrainElevation(pos.lon, pos.lat);
    }

}
