/*
 * Shows the pilots in the platform single-choice row layout. setCurrent stores the chosen pilot,
 * and notifyDataSetChanged makes getView redraw the visible rows, which is where each check mark
 * is decided.
 */
package org.sollerel.BelraRo.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.Objects;

/** The pilots to choose a message recipient from ("full name (user name)"), the current one checked. */
public final class FlightUserAdapter extends ArrayAdapter<LiveFlightUser> {
    public final LiveUiMessagesFragment fragment;
    public LiveFlightUser current;

    public FlightUserAdapter(LiveUiMessagesFragment fragment) {
        super(fragment.requireContext(), android.R.layout.simple_list_item_single_choice);
        this.fragment = fragment;
    }

    public void setCurrent(LiveFlightUser user) {
        current = user;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        LiveFlightUser user = getItem(position);
        // The single-choice layout's row is a CheckedTextView; the instanceof test guards the
        // cast, and a null item keeps the default row.
        if (user != null && view instanceof CheckedTextView) {
            CheckedTextView text = (CheckedTextView) view;
            text.setText(String.format("%s (%s)", user.fullname, user.username));
            // Rows are matched by username, not by object, so a LiveFlightUser rebuilt from a
            // fresh list still shows as checked. Objects.equals also copes with a null username.
            text.setChecked(current != null && Objects.equals(current.username, user.username));
        }
        return view;
    }
}
