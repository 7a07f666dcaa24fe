/*
 * Edits a free-text widget setting. The view is a label above an edit text that uses the
 * configured input type, and the label is joined by the createLayout row when style is positive.
 * Each reported text change stores the text and notifies the listener. The text is saved as a JSON
 * string and restored from one, falling back to the default.
 */
package app.widget.settings;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class TextSetting extends WidgetItem {
    public final String defaultText;
    public final int labelRes;
    public final int inputType;

    public String text;

    public TextSetting(String id, int labelId, String defaultValue, int inputType, int style) {
        super(id, style);
        labelRes = labelId;
        defaultText = defaultValue;
        this.inputType = inputType;
        text = defaultText;
    }

    @Override
    public View createView(WidgetSettingsFragment frag) {
        Activity act = frag.requireActivity();
        // Changes the soft-input mode of the whole hosting window, not only of this row.
        act.getWindow().setSoftInputMode(2);
        TextView label = new TextView(act);
        label.setText(labelRes);
        TextView et = new AppCompatEditText(act, null);
        // The text is filled in before the watcher is attached, so the prefilled text neither
        // writes back nor notifies.
        et.setText(this.text);
        et.setInputType(inputType);
        et.addTextChangedListener(new TextChangedWatcher(s -> {
            this.text = s;
            notifyListener();
        }));

        LinearLayout ll = new LinearLayout(act);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        // The same wrap-content params serve the label, the row and the edit text.
        if (style > 0) {
            RelativeLayout rl = createLayout(frag);
            LinearLayout lll = new LinearLayout(act);
            lll.setOrientation(LinearLayout.HORIZONTAL);
            lll.addView(label, lp);
            lll.addView(rl, lp);
            ll.addView(lll);
        } else {
            ll.addView(label);
        }

        ll.addView(et, lp);
        return ll;
    }

    @Override
    public JsonElement saveSettings() {
        return new JsonPrimitive(text);
    }

    @Override
    public void loadSettings(JsonElement el) {
        try {
            // A JSON null, or an element without a string value, throws, and the default text is
            // used instead.
            text = el.getAsString();
        } catch (Throwable e) {
            Logger.logErrorWithException("WSEditText(): Cannot load widget settings", e);
            text = defaultText;
        }
    }

    /** The text entered. */
    public final String getText() {
        return text;
    }
}
