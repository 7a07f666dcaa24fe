/*
 * Live search filter for a dialog's text field, shared by two screens. Kind 0 passes the text to
 * LiveUiGroupsMembersActivity.addMember with a MixedListAdapter; any other kind passes it to
 * LiveUiMessagesFragment.filterRecipients with a FlightUserAdapter. target and adapter must have
 * the types their kind expects, or the casts throw ClassCastException. Only afterTextChanged does
 * any work.
 */
package org.sollerel.BelraRo.live;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.config.MixedListAdapter;

public final class SearchTextWatcher implements TextWatcher {

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        switch (kind) {
            case 0:
            Intrinsics.checkNotNullParameter(s, "s");
            String str = s.toString();
            boolean clear = false;
            // The search runs only when the field is empty or holds at least 3 characters. For
            // example, "ab" is skipped, "abc" is searched, and "" is passed on as empty.
            if (str.length() == 0 || str.length() >= 3) {
                LiveUiGroupsMembersActivity activity1 =
                        (LiveUiGroupsMembersActivity) target;
                activity1.addMember((MixedListAdapter) adapter,
                        str);
            }
            // -1 is DialogInterface.BUTTON_POSITIVE. It is enabled whenever the field holds any
            // text, even one or two characters that were not searched.
            Button button = dialog.getButton(-1);
            if (str.length() > 0) {
                clear = true;
            }
            button.setEnabled(clear);
                
        break;
        default:
            Intrinsics.checkNotNullParameter(s, "s");
            String str2 = s.toString();
            boolean clear2 = false;
            // Same length rule as kind 0: empty or at least 3 characters reaches filterRecipients.
            if (str2.length() == 0 || str2.length() >= 3) {
                LiveUiMessagesFragment fragment = (LiveUiMessagesFragment) target;
                fragment.filterRecipients((FlightUserAdapter) adapter,
                        str2);
            }
            Button button2 = dialog.getButton(-1);
            if (str2.length() > 0) {
                clear2 = true;
            }
            button2.setEnabled(clear2);
        }
    }
    public final int kind;
    public final Object target;
    public final ArrayAdapter adapter;
    public final AlertDialog dialog;
    public SearchTextWatcher(int kind, ArrayAdapter adapter, AlertDialog dialog, Object target) {
        super();
        this.kind = kind;
        this.target = target;
        this.adapter = adapter;
        this.dialog = dialog;
    }
}
