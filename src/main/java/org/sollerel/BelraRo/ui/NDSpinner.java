/*
 * Extends Spinner so that choosing the item already selected still reaches the
 * OnItemSelectedListener. Both setSelection overloads compare the requested position with the
 * current one before delegating, and on a match call reselected, which invokes the listener by
 * hand.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/** A Spinner that tells its listener also when the item already selected is chosen again. */
public class NDSpinner extends Spinner {

    public NDSpinner(Context context) {
        super(context);
    }

    public NDSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NDSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Compared before super runs, since afterwards the position would always match the current
        // one.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (same)
            reselected(position);
    }

    @Override
    public void setSelection(int position) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same)
            reselected(position);
    }

    final void reselected(int position) {
        // With no listener set, a reselection is simply ignored.
        AdapterView.OnItemSelectedListener l = getOnItemSelectedListener();
        if (l != null)
            l.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
