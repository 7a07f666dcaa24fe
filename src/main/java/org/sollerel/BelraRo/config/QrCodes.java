/*
 * Encodes text as a QR code with ZXing and copies the module matrix pixel by pixel into a
 * black-on-white ARGB bitmap of the matrix's size.
 */
package org.sollerel.BelraRo.config;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** QR code bitmaps (ZXing) for the device-info and bootstrap-link dialogs. */
public final class QrCodes {
    private QrCodes() {
    }

    public static Bitmap create(String text, int size) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int w = m.getWidth();
            int h = m.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are stored row by row: pixel (x, y) sits at index y * w + x.
                    pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // Encoding failures become an unchecked IllegalArgumentException, so callers need no
            // try block.
            throw new IllegalArgumentException(e);
        }
    }
}
