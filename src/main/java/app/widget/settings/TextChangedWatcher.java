/*
 * Bridges TextWatcher to one Consumer: the two early callbacks do nothing, and afterTextChanged
 * passes the finished text.
 */
package app.widget.settings;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.function.Consumer;

/** A TextWatcher that hands the edited text, after each change, to one action. */
public final class TextChangedWatcher implements TextWatcher {
    public final Consumer<String> action;

    public TextChangedWatcher(Consumer<String> action) {
        this.action = action;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A String copy is passed, so the action never holds the live Editable.
        action.accept(s.toString());
    }
}
