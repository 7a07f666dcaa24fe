/*
 * Feeds an array of control options to a spinner and writes each option's text into rows inflated
 * through the owning activity's inflater. The closed spinner and its drop-down list use separate
 * row layouts but bind them in the same way.
 */
package org.sollerel.BelraRo.tracklog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

public final class ControlOptionAdapter extends ArrayAdapter {
    public final SolleRelUploadActivity activity;

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        SolleRelUploadActivity.ControlOptionResponse option = (SolleRelUploadActivity.ControlOptionResponse) getItem(i);
        if (view == null) {
            // A recycled row is reused as is; the cast below assumes the root view of each layout
            // is a TextView.
            view = this.activity.inflater.inflate(R.layout.spinner_item_dropdown, viewGroup, false);
        }
        // A null option or null text skips setText, so the row keeps whatever text it already had.
        if (!(option == null || option.text == null)) {
            ((TextView) view).setText(option.text);
        }
        return view;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        SolleRelUploadActivity.ControlOptionResponse option = (SolleRelUploadActivity.ControlOptionResponse) getItem(i);
        if (view == null) {
            view = this.activity.inflater.inflate(R.layout.spinner_item, viewGroup, false);
        }
        if (!(option == null || option.text == null)) {
            ((TextView) view).setText(option.text);
        }
        return view;
    }

    public ControlOptionAdapter(SolleRelUploadActivity solleRelUploadActivity, Context context,
            SolleRelUploadActivity.ControlOptionResponse[] controlOptionResponseArr) {
        // Resource id 0 is passed because both row methods are overridden and inflate their own
        // layouts.
        super(context, 0, controlOptionResponseArr);
        this.activity = solleRelUploadActivity;
    }
}
