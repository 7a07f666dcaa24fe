/*
 * Shows one entry from the string list in info.externalData, chosen by a numeric position setting,
 * followed by a user-entered suffix. createDefaultSettings must run before getText, because
 * getText reads indexSetting and suffixSetting, which only that method assigns.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

import app.widget.settings.DecimalSpinnerSetting;
import app.widget.settings.TextSetting;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

public final class WExternalData extends TextWidget {
    public final WidgetDisplayOptions text = new WidgetDisplayOptions();
    public DecimalSpinnerSetting indexSetting;
    public TextSetting suffixSetting;

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList settings = super.createDefaultSettings();
        // Turns off the custom-title option of the inherited title setting.
        get_wsTitle().setCustomTitle(Boolean.FALSE);


        // Values and labels are the same strings "1" to "50". The stored value is what getText
        // later parses, and "1" is the default.
        String[] values = new String[50];
        for (int i = 0; i < 50; i++) {
            values[i] = String.valueOf(i+1);
        }
        String[] names = new String[50];
        for (int i = 0; i < 50; i++) {
            names[i] = String.valueOf(i+1);
        }
        indexSetting = new DecimalSpinnerSetting(
                "index", // key
                R.string.wOpenDataValuePosition,
                values,
                names,
                "1"
                );
        settings.add(indexSetting);

        suffixSetting = new TextSetting(
                "suffix",
                R.string.widgetSettingsEditSuffix,
                "",
                1,
                R.string.wOpenDataSuffixTestHelp
        );
        settings.add(suffixSetting);

        return settings;
    }

    public WExternalData(Context context) {
        super(context, R.string.wOpenDataTitle, 5, 3);
    }

    @Override
    public WidgetDisplayOptions getText() {
        String res;
        try {
            ArrayList<String> externalData = this.info.externalData.get();
            if (externalData != null) {
                // The parsed setting is used directly as the list position, so "3" reads the
                // element at index 3. A parse error or a position past the end throws, and the
                // catch below turns it into an empty string, after which the suffix is still
                // appended.
                res = externalData.get(Integer.parseInt(this.indexSetting.getValue() ) );
                // A null entry and a missing list both show "nodata".
                if (res == null) {
                    res = "nodata";
                }
            } else {
                res = "nodata";
            }
        } catch (Exception ignored) {
            res = "";
        }

        res = res + this.suffixSetting.getText();
        text.setItems(CollectionsKt.listOf(res));
        return text;
    }
}
