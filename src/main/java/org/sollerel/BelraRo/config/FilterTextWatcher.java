/*
 * Passes each finished edit of a text field to the filter of an ArrayAdapter, so the list narrows
 * as the user types; the two other TextWatcher callbacks do nothing.
 */
package org.sollerel.BelraRo.config;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

/** Filters a list's adapter by the text typed into a search box. */
public final class FilterTextWatcher implements TextWatcher {
    public final ArrayAdapter<?> adapter;

    public FilterTextWatcher(ArrayAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change with the whole current text, so deleting characters widens the
        // list again.
        adapter.getFilter().filter(s.toString());
    }
}
