/*
 * Shows a flat list of group titles and widget rows using two recyclable row kinds. View type 0 is
 * for ItemGroup and type 1 is for everything else, which getView treats as ItemWidget. Only widget
 * rows are enabled, so group titles act as headers that cannot be picked.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.sollerel.BelraRo.config.ProLabel;

/**
 * The rows of the widget picker: group titles ({@link ItemGroup}, not clickable) and widgets
 * ({@link ItemWidget}: title, with the PRO badge when it needs Pro, and description).
 */
public final class WidgetListAdapter extends ArrayAdapter<ListItem> {
    private final LayoutInflater inflater;

    public WidgetListAdapter(Context context, ListItem[] items) {
        super(context, android.R.layout.simple_list_item_2, items);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list hands getView a recycled
        // convertView of the same kind as the position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof ItemGroup ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each row, which keeps group titles from being
        // clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) instanceof ItemWidget;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = getItem(position);
        if (item instanceof ItemGroup) {
            // A recycled view is reused only when it is a TextView; otherwise a fresh one-line row
            // is inflated.
            TextView title = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            title.setText(((ItemGroup) item).titleRes);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setAllCaps(true);
            return title;
        }
        View row = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        ItemWidget widget = (ItemWidget) item;
        TextView title = row.findViewById(android.R.id.text1);
        TextView description = row.findViewById(android.R.id.text2);
        if (widget.isPro) {
            // Pro widgets get their title text from ProLabel instead of the plain title resource.
            title.setText(ProLabel.get(getContext(), widget.titleRes, false));
        } else {
            title.setText(widget.titleRes);
        }
        // A description resource of 0 means there is none: the second line is hidden with GONE so
        // the row shrinks, and a recycled row that was hidden is made visible again.
        if (widget.descriptionRes != 0) {
            description.setText(widget.descriptionRes);
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
        return row;
    }
}
