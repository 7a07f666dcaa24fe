package org.sollerel.BelraRo.activelook.widgets;

import com.google.android.gms.internal.mlkit_vision_barcode.e2_2;

import java.text.DecimalFormat;
import java.util.List;

import base.Lazy;
import numeric.Rounding;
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
        infoHolder = new Lazy(io.ktor.client.g_2.j0);
        settings = e2_2.x(avgSetting);
        format = new DecimalFormat("+#,##0.0;-#");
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
        var textSize = (int)(graphSize/Math.sqrt(2))+1;
        var varioInt = Rounding.round(vario);
        String varioString;
        if (varioInt == 0) {
            varioString = "0";
        } else {
            varioString = format.format(vario);
        }

        canvas.add(new VarioArcDraw(vario,radius,graphSize,varioInt));
        canvas.addFramed(w/2-textSize-7, h/2-textSize-7, 2*textSize+14,2*textSize+14,new TextDraw(varioString));
    }
}
