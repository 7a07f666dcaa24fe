/*
 * Leaves title editing when the Back key is pressed in the title input. The input closes instead
 * of the key reaching the screen behind it.
 */
package app.widget.settings;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public final class TitleKeyListener implements View.OnKeyListener {
    public final TitleWidget owner;
    public final TextView view;
    public final EditText input;
    public final Button button;
    @Override
    public final boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
        final TitleWidget owner = this.owner;
        owner.getClass();
        // Key code 4 is KEYCODE_BACK and action 0 is ACTION_DOWN, so only the press is handled
        // here.
        if (n == 4 && keyEvent.getAction() == 0) {
            owner.updateViews(false, this.view, this.input, this.button);
            // Returning true consumes the press. Any other key returns false and is handled
            // normally.
            return true;
        }
        return false;
    }
    public TitleKeyListener(final TitleWidget owner, final TextView view, final AppCompatEditText input, final Button button) {
        this.owner = owner;
        this.view = view;
        this.input = input;
        this.button = button;
    }
}
