/*
 * Draws a debug text block: the current and previous live-data values, a blank separator, and,
 * when a real fix exists, GPS altitude, computed barometric altitude and pressure to two decimals.
 * Its settings list adds a three-way wind-algorithm choice on top of the base settings from
 * createSettings(true).
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

import app.widget.draw.ColorKind;
import app.widget.draw.TextFitState;
import app.widget.settings.ContactSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.info.WindAlgorithm;
import org.sollerel.BelraRo.widget.BaseWidget;

public class WDebugFont extends BaseWidget {
    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList ss = createSettings(true);
        // Option labels are in the order classic, particle drift, none, and
        // WindAlgorithm.ALGO_CLASSIC is the initial choice.
        ss.add(new ContactSetting("includeWindAlgorithm",
                R.string.widgetSettingsThermalWindIncludeAlgorithm, 0,
                new int[] {
                        R.string.widgetSettingsThermalWindIncludeAlgorithmClassic,
                        R.string.widgetSettingsThermalWindIncludeAlgorithmParticleDrift,
                        R.string.widgetSettingsThermalWindIncludeAlgorithmNone
                }, WindAlgorithm.ALGO_CLASSIC));
        return ss;
    }


    public WDebugFont(Context context) {
        super(context, 20, 12);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        ArrayList<String> rows = new ArrayList<>();
        rows.add("LIVE: " + info.liveData.current.toString());
        rows.add("LIVE PREV: " + info.liveData.previous.toString());
        rows.add("");

        // A fix that is missing or not marked real adds no altitude rows, so the block then has
        // only the two live-data lines and the blank line.
        if (info.getCurrentFix() != null && info.getCurrentFix().isReal) {
            rows.add(String.format("altGps: %.2f", info.getCurrentFix().altGps));
            double altBaro = info.getCurrentFix().getComputedAltitude();
            rows.add(String.format("altBaro: %.2f", altBaro));
            rows.add(String.format("pressure: %.2f", info.getCurrentFix().pressure));
        }
        // All rows go to one call covering the whole widget from its top-left corner. A fresh
        // TextFitState is made each frame, so no fitting result from an earlier draw is passed in.
        style.drawTextLines(canvas, 0, 0, getWidth(), getHeight(), new TextFitState(), 0, ColorKind.NORMAL, rows.toArray(new String[0]));
    }
}
