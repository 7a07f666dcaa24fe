/*
 * Draws the averaged climb rate as an arc gauge, with the value written in a framed square at its
 * centre. gaugePercent turns a rate into the fill percentage and is also used by the column
 * widget.
 */
package org.sollerel.BelraRo.activelook.widgets;

import kotlin.collections.CollectionsKt;

import java.text.DecimalFormat;
import java.util.List;

import kotlin.Lazy;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.glasslib.Canvas2;
import org.sollerel.BelraRo.activelook.GlassDevice;
import org.sollerel.BelraRo.info.FixProcessor;

import app.widget.settings.TimeIntervalSetting;

public final class GWVarioGauge implements GlassDevice {
    public final TimeIntervalSetting avgSetting;
    public final Lazy infoHolder;
    public final List settings;
    public final DecimalFormat format;

    public GWVarioGauge() {
        avgSetting = new TimeIntervalSetting("avg", R.string.widgetSettingsAvgInterval, 2000);
        infoHolder = kotlin.LazyKt.lazy(() -> TrackService.fixProcessor);
        settings = CollectionsKt.listOf(avgSetting);
        // Positive values get a plus sign and one decimal, such as +2.5; negative values use a
        // minus prefix with the same digits.
        format = new DecimalFormat("+#,##0.0;-#");
    }

    /** Full scale of the glass vario widgets (gauge and column), m/s. */
    public static final double FULL_SCALE = 4.0;

    /**
     * A climb or sink rate as the percentage of the full scale, 0..100: the marks at 1, 2, 3 m/s
     * fall on quarters and the gauge is full at 4 m/s.
     */
    public static int gaugePercent(double vario) {
        // Example: -2.5 gives 250 / 4 = 62.5, which rounds to 63; any rate of size 4 or more is
        // capped at 100.
        return (int) Math.min(100, Math.round(Math.abs(vario) * 100 / FULL_SCALE));
    }

    @Override
    public boolean isConnected() {
        return avgSetting.value <= 1000;
    }

    @Override
    public List getGSettings() {
        return settings;
    }

    @Override
    public void setCallback(Canvas2 canvas) {
        var info = (FixProcessor) infoHolder.getValue();
        var vario = info.fixFilter.getAverage(avgSetting.value);
        var w = canvas.width;
        var h = canvas.height;
        var radius = Math.min(w, h) / 2;
        var graphSize=radius - 12;
        // Half the side of the square inscribed in a circle of radius graphSize, plus 1. A 100 by
        // 100 canvas gives radius 50, graphSize 38 and textSize 27, so the frame starts at 16 and
        // is 68 wide.
        var textSize = (int)(graphSize/Math.sqrt(2))+1;
        var varioInt = GWVarioGauge.gaugePercent(vario);
        String varioString;
        // Rates smaller than 0.02 in size round to 0 percent and show a bare "0" instead of a
        // signed zero.
        if (varioInt == 0) {
            varioString = "0";
        } else {
            varioString = format.format(vario);
        }

        canvas.add(new VarioArcDraw(vario,radius,graphSize,varioInt));
        canvas.addFramed(w/2-textSize-7, h/2-textSize-7, 2*textSize+14,2*textSize+14,new TextDraw(varioString));
    }
}
