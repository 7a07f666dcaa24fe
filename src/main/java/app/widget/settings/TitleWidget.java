/*
 * Edits a widget title stored as a plain JSON string. createView builds a row with a toggle
 * button, the current title text, a "use default" button and optional help, plus an input below it
 * that is hidden until editing starts. updateViews switches between showing and editing. The
 * click, Done-key and Back-key listeners all call it with the same views. Typing writes title
 * directly and notifies, and getEffectiveTitle blanks the title while customTitle is set but the
 * app is not unlocked.
 */
package app.widget.settings;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.ProLabel;
import org.sollerel.BelraRo.ui.WidgetSettingsFragment;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.widget.WidgetItem;

public final class TitleWidget extends WidgetItem {
    public boolean customTitle;
    /** The help text of the row (WidgetItem.style). */
    public final int helpResId = style;
    public String title;
    @Override
    public final View createView(final WidgetSettingsFragment widgetSettingsFragment) {
        final FragmentActivity activity = widgetSettingsFragment.X();
        // Mode 2 is SOFT_INPUT_STATE_HIDDEN, so the keyboard does not open when the settings
        // screen appears.
        activity.getWindow().setSoftInputMode(2);
        final Button button = new Button(activity);
        final TextView textView = new TextView(activity);
        final AppCompatEditText appCompatEditText = new AppCompatEditText(activity, null);
        appCompatEditText.setVisibility(View.GONE);
        final Button button2 = new Button(activity);
        // The input is already GONE here, so this call only fills the title text and sets
        // visibility, with no keyboard toggling.
        this.updateViews(false, textView, appCompatEditText, button2);
        button2.setText(R.string.widgetSettingsUseDefault);
        button2.setOnClickListener(new TitleToggleClickListener(this, textView, appCompatEditText, button2, 0));
        final TitleToggleClickListener titleToggleClickListener = new TitleToggleClickListener(this, textView, appCompatEditText, button2, 1);
        // customTitle, which the constructor sets to true, picks the ProLabel form of the button
        // caption over the plain one.
        if (this.customTitle) {
            button.setText(ProLabel.get(activity, R.string.widgetSettingsCustomTitle, false));
        }
        else {
            button.setText(activity.getText(R.string.widgetSettingsCustomTitle));
        }
        // The open-editor listener is attached only when the title is not custom or the app is
        // unlocked. Otherwise clicking the text or the button does nothing.
        if (!this.customTitle || AppConfig.isUnlocked(false)) {
            textView.setOnClickListener(titleToggleClickListener);
            button.setOnClickListener(titleToggleClickListener);
        }
        appCompatEditText.setInputType(1);
        appCompatEditText.setFocusable(true);
        appCompatEditText.setImeOptions(6);
        // Each text change is copied straight into title and reported, so there is no separate
        // save step.
        appCompatEditText.addTextChangedListener(new TextChangedWatcher(s -> {
            this.title = s;
            this.notifyListener();
        }));
        appCompatEditText.setOnEditorActionListener(new TitleEditorActionListener(this, textView, appCompatEditText, button2));
        appCompatEditText.setOnKeyListener(new TitleKeyListener(this, textView, appCompatEditText, button2));
        final LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(1);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 16;
        final LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setOrientation(0);
        linearLayout2.addView(button, layoutParams);
        linearLayout2.addView(textView, layoutParams);
        linearLayout2.addView(button2, layoutParams);
        linearLayout.addView(linearLayout2);
        // The help view goes at the end of the horizontal row, after the two buttons and the text,
        // and only when a help resource is set.
        if (this.helpResId > 0) {
            linearLayout2.addView(this.createLayout(widgetSettingsFragment), layoutParams);
        }
        linearLayout.addView(appCompatEditText, layoutParams);
        return linearLayout;
    }
    /** Whether the widget shows a title of the user's own instead of its default one. */
    public final void setCustomTitle(Boolean custom) {
        this.customTitle = custom;
    }

    /**
     * Returns title when customTitle is false or the app is unlocked. A custom title on a locked
     * app yields "".
     */
    public final String getEffectiveTitle() {
        if (!this.customTitle) {
            return this.title;
        }
        if (AppConfig.isUnlocked(false)) {
            return this.title;
        }
        return "";
    }
    @Override
    public final void loadSettings(final com.google.gson.JsonElement json) {
        try {
            // Only a JSON primitive converts to a string here. Any other element throws and resets
            // the title to "".
            this.title = json.getAsString();
        }
        catch (Throwable t) {
            Logger.logErrorWithException("WSEditTitle(): Cannot load widget settings", t);
            this.title = "";
        }
    }
    @Override
    public final com.google.gson.JsonElement saveSettings() {
        return new com.google.gson.JsonPrimitive(this.title);
    }
    /**
     * b selects editing mode. The text view and the "use default" button swap visibility, so only
     * one of them shows at a time.
     */
    public final void updateViews(final boolean b, final TextView textView, final EditText editText, final Button button) {
        if (this.title.isEmpty()) {
            textView.setText(R.string.widgetSettingsNotUsed);
        }
        else {
            textView.setText(this.title);
        }
        // Entering edit mode copies the title into the input, shows it, focuses it and asks the
        // input method to toggle the keyboard.
        if (b) {
            editText.setText(this.title);
            editText.setVisibility(View.VISIBLE);
            editText.requestFocus();
            final InputMethodManager inputMethodManager = (InputMethodManager)editText.getContext().getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(1, 0);
            }
        }
        else if (editText.getVisibility() == 0) {
            // The hide step runs only when the input was visible. The keyboard is toggled only
            // when the title ended up empty, and then focus is cleared and the input hidden.
            final InputMethodManager inputMethodManager2 = (InputMethodManager)editText.getContext().getSystemService("input_method");
            if (inputMethodManager2 != null && this.title.isEmpty()) {
                inputMethodManager2.toggleSoftInput(2, 0);
            }
            editText.clearFocus();
            editText.setVisibility(View.GONE);
        }
        // 8 is View.GONE and 0 is View.VISIBLE.
        textView.setVisibility(b ? 8 : 0);
        button.setVisibility(b ? 0 : 8);
    }
    public TitleWidget() {
        super("titletext", R.string.widgetSettingsEditTitleHelp);
        this.title = "";
        // A new widget starts with an empty title, shown as "not used", and with customTitle on.
        this.customTitle = true;
    }
}
