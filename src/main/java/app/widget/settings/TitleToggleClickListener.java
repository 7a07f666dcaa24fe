/*
 * Click handler shared by the title row's controls, with its behaviour chosen by mode. Mode 0
 * backs the "use default" button: it clears the title, closes editing and notifies. Any other mode
 * opens the editor, filled with the current title.
 */
package app.widget.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public final class TitleToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final TextView valueView;
    public final Button actionButton;
    public final TitleWidget owner;
    public final EditText input;
    @Override
    public final void onClick(View view) {
        Button button;
        EditText editText;
        TextView textView;
        TitleWidget titleWidget;
        int n = 0;
        switch (this.mode) {
            default: {
                titleWidget = this.owner;
                textView = this.valueView;
                editText = this.input;
                button = this.actionButton;
                n = 1;
                break;
            }
            // Clearing to "" makes updateViews show the "not used" text and makes
            // getEffectiveTitle return an empty title.
            case 0: {
                titleWidget = this.owner;
                titleWidget.title = "";
                textView = this.valueView;
                editText = this.input;
                button = this.actionButton;
                break;
            }
        }
        // n stays 0 in mode 0 and is 1 otherwise, so only non-zero modes open the editor.
        titleWidget.updateViews(n != 0, textView, editText, button);
        // Only the clear action changes the title here. Opening the editor changes nothing, so
        // there is nothing to notify.
        if (this.mode == 0) {
            this.owner.notifyListener();
        }
    }
    public TitleToggleClickListener(final TitleWidget owner, final TextView valueView, final AppCompatEditText input, final Button actionButton, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.valueView = valueView;
        this.input = input;
        this.actionButton = actionButton;
    }
}
