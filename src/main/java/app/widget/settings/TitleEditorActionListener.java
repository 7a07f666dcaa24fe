/*
 * Ends title editing when the keyboard's Done action fires. It asks TitleWidget to hide the input
 * and show the plain title view again.
 */
package app.widget.settings;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public final class TitleEditorActionListener implements TextView.OnEditorActionListener {
    public final TitleWidget owner;
    public final TextView view;
    public final EditText input;
    public final Button button;
    @Override
    public final boolean onEditorAction(final TextView textView, final int n, final KeyEvent keyEvent) {
        final TitleWidget owner = this.owner;
        // Action id 6 is IME_ACTION_DONE, which is the action TitleWidget sets on the input.
        if (n == 6) {
            owner.updateViews(false, this.view, this.input, this.button);
        }
        else {
            owner.getClass();
        }
        // Returning false leaves the event unconsumed, so the framework's own Done handling still
        // runs.
        return false;
    }
    public TitleEditorActionListener(final TitleWidget owner, final TextView view, final AppCompatEditText input, final Button button) {
        this.owner = owner;
        this.view = view;
        this.input = input;
        this.button = button;
    }
}
