package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Captures one key press for a key binding setting: it takes the focus and hands the key code of
 * every key pressed (Back excluded) to the key handler.
 */
public class KeyInputView extends AppCompatTextView {

    /** Hears the keys pressed while the view has the focus. */
    public interface KeyHandler {
        void onKeyPressed(int keyCode);
    }

    private KeyHandler keyHandler;

    public KeyInputView(Context context) {
        this(context, null);
    }

    public KeyInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable in touch mode as well, so requestFocus works after the pilot has touched the
        // screen.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setKeyHandler(KeyHandler handler) {
        this.keyHandler = handler;
        // Takes the focus here because only the focused view receives key events.
        requestFocus();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // With no input connection, no soft keyboard edits this view, and the keys reach
        // onKeyDown.
        outAttrs.inputType = EditorInfo.TYPE_NULL;
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back keeps its normal behaviour, so it can never be bound. Without a handler, every key
        // does.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyHandler == null) {
            return super.onKeyDown(keyCode, event);
        }
        keyHandler.onKeyPressed(keyCode);
        return true;
    }
}
