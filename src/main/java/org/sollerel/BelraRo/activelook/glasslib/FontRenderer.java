/*
 * Base for fonts sent to the glasses. Subclasses supply metrics, measuring and drawing, and
 * encodeGlyphs turns one rendered bitmap per character into a single packed byte array. For each
 * character, the top getTextSize() rows of the returned bitmap become a flat on/off pixel list,
 * which is run-length encoded into a blob. The blobs are then joined behind a header and an offset
 * table. textWidth, lineHeight and fontMetrics are final wrappers over the abstract methods.
 */
package org.sollerel.BelraRo.activelook.glasslib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import kotlin.collections.CharIterator;
import kotlin.collections.IntIterator;

import kotlin.ranges.CharProgression;
import kotlin.ranges.CharRange;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class FontRenderer {
    // Builds the font upload: header, table of glyph offsets, then each glyph as run-length encoded pixel rows.
    public final byte[] encodeGlyphs(char startCode, char endCode, Function1 callback) {
        // CharRange includes both ends, so ' ' to '~' yields 95 glyphs. An endCode below startCode
        // gives an empty range and no glyphs.
        CharProgression chars = new CharRange(startCode, endCode);
        ArrayList glyphs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chars, 10));
        CharIterator it = chars.iterator();
        while (it.hasNext()) {
            int code = it.nextChar();
            // The callback must return a Pair of a Bitmap and an Integer. That number is the count
            // of pixel columns read per row, and it is also stored as the blob's second byte.
            Pair pair = (Pair) callback.invoke((char) code);
            Bitmap bitmap = (Bitmap) pair.component1();
            int widthInBytes = ((Number) pair.component2()).intValue();
            IntRange yCoords = RangesKt.until(0, getTextSize());
            ArrayList bitmapData = new ArrayList<>();
            IntIterator it3 = yCoords.iterator();
            while (it3.hasNext()) {
                int y = it3.nextInt();
                IntRange xCoords = RangesKt.until(0, widthInBytes);
                ArrayList row = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(xCoords, 10));
                IntIterator it5 = xCoords.iterator();
                while (it5.hasNext()) {
                    int x = it5.nextInt();
                    // A pixel counts as set when its red channel is non-zero. Rows are appended
                    // top to bottom, so pixel (x, y) lands at index y * width + x.
                    row.add(Boolean.valueOf(Color.red(bitmap.getPixel(x, y)) != 0));
                }
                CollectionsKt.addAll(bitmapData, row);
            }
            ArrayList packet = new ArrayList<>();
            List tmp = bitmapData.subList(0, bitmapData.size());
            // Each pass scans from the front of what remains. It takes a gap of unset pixels
            // (start) and the run of set pixels after it (length), writes one or two bytes, then
            // drops exactly the pixels those bytes cover.
            while (!((Collection) tmp).isEmpty()) {
                int runStart = 0;
                while (runStart < tmp.size() && !((Boolean) tmp.get(runStart)).booleanValue()) {
                    runStart++;
                }
                int runLength = 0;
                while (true) {
                    int runEnd = runStart + runLength;
                    if (runEnd >= tmp.size() || !((Boolean) tmp.get(runEnd)).booleanValue()) {
                        break;
                    }
                    runLength++;
                }
                Pair runRLE = new Pair(Integer.valueOf(runStart), Integer.valueOf(runLength));
                int start = ((Number) runRLE.component1()).intValue();
                int length = ((Number) runRLE.component2()).intValue();
                // Short form is one byte, with the gap in the high nibble and the length in the
                // low nibble. For example, gap 3 and length 5 give 0x35 and drop 8 pixels. A run
                // of 16 or more keeps only its low nibble, and the rest of the run is encoded on
                // the next pass.
                if ((1 <= start && start < 16) || (start == 0 && length < 16)) {
                    int lengthNibble = length & 15;
                    packet.add(Byte.valueOf((byte) ((start << 4) | lengthNibble)));
                    tmp = tmp.subList(start + lengthNibble, tmp.size());
                } else if (start < 8) {
                    // Reached only with no gap and a run of 16 or more. It writes a zero byte,
                    // then the run in eights with the top bit set. For example, length 20 gives
                    // 0x00 0x82, drops 16 pixels and leaves 4 for the next pass.
                    packet.add(Byte.valueOf((byte) 0));
                    packet.add(Byte.valueOf((byte) ((length / 8) | 128)));
                    tmp = tmp.subList((length / 8) * 8, tmp.size());
                } else {
                    // Handles a gap of 16 or more. It writes a zero byte, then the gap in eights.
                    // For example, gap 20 gives 0x00 0x02 and drops 16 pixels, and the remaining 4
                    // of the gap are encoded next.
                    packet.add(Byte.valueOf((byte) 0));
                    packet.add(Byte.valueOf((byte) (start / 8)));
                    tmp = tmp.subList((start / 8) * 8, tmp.size());
                }
            }
            byte[] pattern = CollectionsKt.toByteArray(packet);
            // Each blob holds its own total length including this two-byte prefix, then the width,
            // then the encoded bytes. For example, 10 encoded bytes give a first byte of 12.
            byte[] copyOf = Arrays.copyOf(new byte[]{(byte) (pattern.length + 2), (byte) widthInBytes}, 2 + pattern.length);
            System.arraycopy(pattern, 0, copyOf, 2, pattern.length);
            Intrinsics.checkNotNullExpressionValue(copyOf, "result");
            glyphs.add(copyOf);
        }
        // Builds prefix sums of blob lengths starting at 0. For example, lengths 12, 9 and 15 give
        // 0, 12, 21 and 36. dropLast then removes the final total, leaving one offset per glyph,
        // or an empty table when there are no glyphs.
        Number offset = 0;
        int glyphCount = CollectionsKt.collectionSizeOrDefault(glyphs, 9);
        List runningOffsets;
        if (glyphCount == 0) {
            runningOffsets = CollectionsKt.listOf(offset);
        } else {
            ArrayList offsets = new ArrayList<>(glyphCount + 1);
            offsets.add(offset);
            for (byte[] glyph : (ArrayList<byte[]>) glyphs) {
                offset = offset.intValue() + glyph.length;
                offsets.add(offset);
            }
            runningOffsets = offsets;
        }
        Iterable glyphOffsets = (Iterable) CollectionsKt.dropLast(runningOffsets, 1);
        ArrayList packet2 = new ArrayList<>();
        for (Number glyphOffset : (Iterable<Number>) glyphOffsets) {
            int value = glyphOffset.intValue();
            // Each offset is written as two bytes, high byte first. Offsets count from the first
            // glyph blob, not from the header.
            CollectionsKt.addAll(packet2, new Byte[]{(byte) (value >> 8), (byte) (value & 255)});
        }
        byte[] offsetBytes = CollectionsKt.toByteArray(packet2);
        // The header is 2, the text size, then the start code and the end code, each written as 0
        // followed by the char's low byte.
        List parts = CollectionsKt.plus((Collection) CollectionsKt.listOf(new byte[][]{new byte[]{(byte) 2, (byte) getTextSize(), (byte) 0, (byte) startCode, (byte) 0, (byte) endCode}, offsetBytes}), (Iterable) glyphs);

        byte[] pack = new byte[0];
        // Concatenates header, offset table and glyph blobs in that order into one array.
        for (byte[] buf : (List<byte[]>) parts) {

            Intrinsics.checkNotNullParameter(buf, "elements");
            int packLength = pack.length;
            byte[] copyOf2 = Arrays.copyOf(pack, packLength + buf.length);
            System.arraycopy(buf, 0, copyOf2, packLength, buf.length);
            Intrinsics.checkNotNullExpressionValue(copyOf2, "result");
            pack = copyOf2;
        }
        return pack;
    }

    public abstract void drawText(Canvas canvas, String str, float x, float y, int color);

    public abstract Paint.FontMetricsInt getFontMetrics();

    public abstract int getTextSize();

    public abstract float measureText(String str);

    /**
     * Subclasses return the complete font upload; RobotoFontRenderer builds it with encodeGlyphs.
     */
    public abstract byte[] renderBitmapData();

    /** Width of the text in pixels (as measureText). */
    public final float textWidth(String str) {
        return measureText(str);
    }

    /** Height of one text line in pixels: from the ascent to the descent. */
    public final int lineHeight() {
        Paint.FontMetricsInt metrics = getFontMetrics();
        // Android ascent is negative, so this gives the full height. For example, ascent -20 and
        // descent 5 give 25. With RobotoFontRenderer's adjusted ascent, this equals the text size.
        return metrics.descent - metrics.ascent;
    }

    public final Paint.FontMetricsInt fontMetrics() {
        return getFontMetrics();
    }
}

