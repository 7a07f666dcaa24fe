/*
 * Holds the views of the messages tab: the text field, the message list, the warning line, the
 * quick buttons, and the recipient and send buttons. Only bind creates it, because the constructor
 * is private. Each field comes from require, which fails with a NullPointerException naming the
 * missing view's resource.
 */
package org.sollerel.BelraRo.live;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

/** View binding of layout/livetrack_messages_frag.xml (the messages tab). */
public final class LivetrackMessagesFragBinding {
    public final LinearLayout root;
    public final EditText message;
    public final LinearLayout messageLabel;
    public final ListView messageList;
    public final TextView messageWarning;
    public final LinearLayout quickButtons;
    public final Button recipientButton;
    public final Button sendMessage;
    public final TextView textRecipient;

    private LivetrackMessagesFragBinding(LinearLayout root, EditText message, LinearLayout messageLabel, ListView messageList,
                                         TextView messageWarning, LinearLayout quickButtons, Button recipientButton,
                                         Button sendMessage, TextView textRecipient) {
        this.root = root;
        this.message = message;
        this.messageLabel = messageLabel;
        this.messageList = messageList;
        this.messageWarning = messageWarning;
        this.quickButtons = quickButtons;
        this.recipientButton = recipientButton;
        this.sendMessage = sendMessage;
        this.textRecipient = textRecipient;
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * T is inferred from the constructor parameter each call fills, so the lookup is not checked
     * against the expected type here. A view of another class fails with ClassCastException at the
     * calling line in bind.
     */
    private static <T extends View> T require(View root, int id) {
        T v = root.findViewById(id);
        if (v == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return v;
    }

    public static LivetrackMessagesFragBinding bind(View root) {
        // Java evaluates arguments left to right, so the root cast comes first and the lookups run
        // in the listed order; the first missing view is the one reported.
        return new LivetrackMessagesFragBinding((LinearLayout) root,
                require(root, R.id.message),
                require(root, R.id.messageLabel),
                require(root, R.id.messageList),
                require(root, R.id.messageWarning),
                require(root, R.id.quickButtons),
                require(root, R.id.recipientButton),
                require(root, R.id.sendMessage),
                require(root, R.id.textRecipient));
    }
}
