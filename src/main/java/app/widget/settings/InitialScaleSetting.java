/*
 * Keeps one integer, scale, saved under the name "initialScale" as a JSON number. It shows no
 * controls, so createView returns an empty layout, and other code sets scale directly and calls
 * save to tell the listener.
 */
package app.widget.settings;

import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class InitialScaleSetting extends WidgetItem {

    public InitialScaleSetting() {
        super("initialScale", 0);
        this.scale = 0;
    }

    @Override
    public final void loadSettings(JsonElement e) {
        try {
            this.scale = e.getAsInt();
            // A successful load also tells the listener the restored scale; a failed one sets 0
            // without notifying.
            this.notifyListener();
        } catch (Throwable th) {
            Logger.logErrorWithException("WSScrollSettings(): Cannot load widget settings", th);
            this.scale = 0;
        }
    }

    @Override
    public final View createView(final WidgetSettingsFragment frag) {
        return new LinearLayout(frag.Y());
    }

    @Override
    public final JsonElement saveSettings() {
        return new JsonPrimitive(Integer.valueOf(this.scale));
    }

    public int scale;

    /**
     * Reports the new scale to the setting's listener; the value itself is written with the page
     * (saveSettings) when the page is saved.
     */
    public final void save() {
        notifyListener();
    }
}
