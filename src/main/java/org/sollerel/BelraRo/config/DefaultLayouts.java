package org.sollerel.BelraRo.config;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.ScreenMetrics;

/**
 * The page layouts used when the pilot has not stored any: page JSON as {@link org.sollerel.BelraRo.widget.WidgetPage#load}
 * reads it (an object with the page class in "CLASS" and its "widgets"), from the raw resources; widget positions are
 * relative to the grid, so one file serves both orientations.
 */
public final class DefaultLayouts {
    private DefaultLayouts() {
    }

    /** The default page set for the grid: the XC assistant, the thermal assistant and the competition page. */
    public static String forGrid(Context context, ScreenMetrics grid) {
        // Joins the three page objects into one JSON array in this page order, so each resource
        // must hold exactly one JSON object.
        return "[" + xcAssistant(context, grid) + "," + thermalAssistant(context, grid) + "," + competition(context, grid) + "]";
    }

    public static String xcAssistant(Context context, ScreenMetrics grid) {
        return readRaw(context.getResources(), R.raw.layout_xcassistant);
    }

    public static String thermalAssistant(Context context, ScreenMetrics grid) {
        return readRaw(context.getResources(), R.raw.layout_thermalassistant);
    }

    public static String competition(Context context, ScreenMetrics grid) {
        return readRaw(context.getResources(), R.raw.layout_competition);
    }

    /** Reads a raw resource as UTF-8 text. */
    public static String readRaw(Resources resources, int rawId) {
        try (InputStream in = resources.openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies until read returns -1 at end of stream; a zero-length read just loops again.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // Decoded once at the end, so a multi-byte UTF-8 character split across two reads
            // stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure becomes the unchecked NotFoundException carrying the resource id, so
            // callers need no IOException handling.
            throw new Resources.NotFoundException("raw resource " + rawId + ": " + e);
        }
    }
}
