/*
 * Shows the estimated wind direction as one line of text, either as whole degrees or as a compass
 * point, depending on a checkbox setting. getText depends on createDefaultSettings having set that
 * checkbox.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import app.widget.settings.CheckBoxSetting;

import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class WWindDirection extends TextWidget {

    public final WidgetDisplayOptions textResult;
    public CheckBoxSetting _wsDegrees;

    public WWindDirection(Context context) {
        super(context, R.string.wWindDirectionTitle, 5, 3);
        this.textResult = new WidgetDisplayOptions();
    }

    @Override
    public WidgetDisplayOptions getText() {
        CheckBoxSetting checkBoxSetting = this._wsDegrees;
        // Rounds to whole degrees without a fixed locale, so 247.6 shows as "248°".
        List list = CollectionsKt.listOf(checkBoxSetting.checked
                ? String.format("%.0f°", info.windEstimator.getWind().direction)
                : UnitFormatter2.compassPoint(info.windEstimator.getWind().direction));
        // The same display object is reused on every call, and only its items list is replaced.
        WidgetDisplayOptions result = this.textResult;
        result.items = list;
        return result;
    }

    @Override
    public ArrayList createDefaultSettings() {
        ArrayList settings = super.createDefaultSettings();
        settings.add(this._wsDegrees = new CheckBoxSetting(
                R.string.wBearingShowDegrees,
                0,
                "degrees",
                false
        ));
        return settings;
    }
}
