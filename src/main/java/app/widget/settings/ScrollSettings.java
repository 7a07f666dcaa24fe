/*
 * Keeps two integers, first and second, saved as a two-element JSON array. It has no controls, so
 * createView returns an empty layout, and other code reads and writes the fields.
 */
package app.widget.settings;

import android.view.View;
import android.widget.LinearLayout;


import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class ScrollSettings extends WidgetItem {

    public ScrollSettings() {
        super("scrollSettings", 0);
        this.first = 0;
        this.second = 0;
    }

    @Override
    public final void loadSettings(JsonElement e) {
        try {
            JsonArray arr = e.getAsJsonArray();
            // Any other size counts as bad data: [3,7] loads 3 and 7, while [3] or [3,7,9] land in
            // the catch and reset both to 0.
            if (arr.size() != 2)
                throw new RuntimeException("Invalid data from WSScrollSettings");
            this.first = arr.get(0).getAsInt();
            this.second = arr.get(1).getAsInt();
        } catch (Throwable th) {
            Logger.logErrorWithException("WSScrollSettings(): Cannot load widget settings", th);
            this.first = 0;
            this.second = 0;
        }
    }

    @Override
    public final JsonElement saveSettings() {
        JsonArray arr = new JsonArray();
        arr.add(new JsonPrimitive(Integer.valueOf(this.first)));
        arr.add(new JsonPrimitive(Integer.valueOf(this.second)));
        return arr;
    }

    @Override
    public final View createView(final WidgetSettingsFragment frag) {
        return new LinearLayout(frag.X());
    }

    /**
     * Both start at 0 and return to 0 on any failed load.
     */
    public int first;
    public int second;
}
