package org.sollerel.BelraRo.config;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.sollerel.BelraRo.ui.ScreenMetrics;

/**
 * The page layouts used when the pilot has not stored any: page JSON as {@link org.sollerel.BelraRo.widget.WidgetPage#load}
 * reads it (an object with the page class in "CLASS" and its "widgets").
 */
public final class DefaultLayouts {
    private DefaultLayouts() {
    }

    static String page(String pageClass) {
        return "{\"CLASS\":\"org.sollerel.BelraRo.widget.wp." + pageClass + "\",\"widgets\":[]}";
    }

    /** The default page set for the grid: the XC assistant, the thermal assistant and the competition page. */
    public static String forGrid(Context context, ScreenMetrics grid) {
        return "[" + xcAssistant(context, grid) + "," + thermalAssistant(context, grid) + "," + competition(context, grid) + "]";
    }

    public static String xcAssistant(Context context, ScreenMetrics grid) {
        return page("WPXCAssistant");
    }

    public static String thermalAssistant(Context context, ScreenMetrics grid) {
        return page("WPThermalAssistant");
    }

    public static String competition(Context context, ScreenMetrics grid) {
        return page("WPCompetition");
    }

    /** Reads a raw resource as UTF-8 text. */
    public static String readRaw(Resources resources, int rawId) {
        try (InputStream in = resources.openRawResource(rawId)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new Resources.NotFoundException("raw resource " + rawId + ": " + e);
        }
    }
}
