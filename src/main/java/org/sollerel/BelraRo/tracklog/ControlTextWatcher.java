/*
 * Writes each edit of a text field straight into the bound control response as its value and
 * clears the field's error marker. Both fields must be set before the watcher is attached, and
 * only the after-change callback does any work.
 */
package org.sollerel.BelraRo.tracklog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ControlTextWatcher implements TextWatcher {
    public SolleRelUploadActivity.ControlResponse response;
    public EditText editText;

    @Override
    public final void afterTextChanged(Editable editable) {
        this.editText.setError(null);
        this.response.value = editable.toString();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
}
