/*
 * Feeds a spinner or dropdown with waypoint entries. setWaypoints rebuilds the entry list,
 * optionally starting with the "no waypoint" entry and ending with an extra selected place, then
 * replaces the adapter's contents with it. Each waypoint row shows name, description, altitude and
 * an icon chosen by source and place type. If a location was given when the adapter was built, the
 * row also shows the distance and compass point from there. Because the "no waypoint" entry uses
 * another layout, the adapter reports two view types, so a recycled row of one kind is not handed
 * to the other.
 */
package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import geodesy.Geodesy;
import geodesy.LonLat;

import kotlin.NoWhenBranchMatchedException;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.UnitFormatter2;

public final class WaypointSpinnerAdapter extends ArrayAdapter<SpinnerEntry> {

    public final boolean showNoWaypoint;
    /**
     * Own copy of the entries. It is returned by the filter, and setWaypoints refills the
     * ArrayAdapter's list from it.
     */
    public final ArrayList<SpinnerEntry> items;
    public final LayoutInflater _inflater;
    public final LonLat currentLocation;

    public WaypointSpinnerAdapter(Context ctx, SensorsLocation loc, boolean showNoWaypoint) {
        super(ctx, android.R.layout.simple_list_item_1);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        this.showNoWaypoint = showNoWaypoint;
        this.items = new ArrayList<>();
        LayoutInflater from = LayoutInflater.from(ctx);
        Intrinsics.checkNotNullExpressionValue(from, "from(ctx)");
        this._inflater = from;
        // The coordinate is read once here. A null location hides the distance in every row for
        // this adapter's lifetime.
        currentLocation = loc == null ? null : loc.coord;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        return getWaypointView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Dropdown rows are built exactly like the closed spinner's row.
        return getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SpinnerEntry item = getItem(position);
        // Type 0 is a waypoint row and type 1 the "no waypoint" row. These must stay below
        // getViewTypeCount, which is 2.
        if (item instanceof WaypointItem) {
            return 0;
        } else if (item instanceof NoWaypointItem) {
            return 1;
        } else if (item == null) {
            Logger.logVerboseTagged("WaypointSpinnerAdapter", "WaypointSpinnerAdapter getItem returned null");
            return 0;
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public Filter getFilter() {
        // the list is not filtered by the typed text: it always offers all its waypoints
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the views are refreshed; results.values is not copied back into the
                // adapter.
                notifyDataSetChanged();
            }
        };
    }

    public final View getWaypointView(int position, View convertView, ViewGroup parent) {
        SpinnerEntry item = getItem(position);

        // A null item is logged and drawn as a "no waypoint" row. That row is inflated fresh each
        // time and convertView is ignored.
        if (item == null) {
            Logger.logVerboseTagged("WaypointSpinnerAdapter", "WaypointSpinnerAdapter getItem returned null");
            return _inflater.inflate(R.layout.navigation_competition_nowaypoint_spinner_item, parent, false);
        }
        if (item instanceof NoWaypointItem) {
            return _inflater.inflate(R.layout.navigation_competition_nowaypoint_spinner_item, parent, false);
        }
        if (!(item instanceof WaypointItem)) {
            throw new NoWhenBranchMatchedException();
        }
        // A recycled view is rebound rather than inflated. getItemViewType makes sure it was a
        // waypoint row before.
        WaypointSpinnerItemBinding e = convertView == null ? WaypointSpinnerItemBinding.bind(_inflater.inflate(R.layout.waypoint_spinner_item, parent, false)) : WaypointSpinnerItemBinding.bind(convertView);
        Waypoint waypoint = ((WaypointItem) item).waypoint;

        ((TextView) e.name).setText(waypoint.name);
        ((TextView) e.description).setText(waypoint.description);

        ((TextView) e.altitude).setText(String.format(
                "%s ↨",
                UnitFormatter2.integerFormat.format(waypoint.alt, false)));

        TextView tv = (TextView) e.distance;
        LonLat currentLocation = this.currentLocation;

        if (currentLocation != null) {
            // Distance and bearing from the stored location are narrowed to float and passed to
            // UnitFormatter2, the bearing as a compass point.
            float distance = (float) Geodesy.haversineDistanceBetween(currentLocation, waypoint.coord);
            float bearing = (float) Geodesy.sphericalBearingBetween(currentLocation, waypoint.coord);
            tv.setText(String.format(
                    "%s %s",
                    UnitFormatter2.distanceFormat.format(distance, false),
                    UnitFormatter2.compassPoint(bearing)));
            ((TextView) e.distance).setVisibility(View.VISIBLE);
        } else {
            ((TextView) e.distance).setVisibility(View.GONE);
        }


        ImageView img = (ImageView) e.icon;
        // When source is not 1, source 3 gets the plain waypoint icon and any other source the
        // imported icon. When source is 1, the icon follows placeType. For example, source 1 with
        // placeType 2 gives the city icon, and source 2 gives the imported icon.
        if (!(waypoint.source == 1)) {
            img.setImageResource(waypoint.source == 3 ?
                    R.drawable.wpttype_list_waypoint : R.drawable.wpttype_list_imported_waypoint);
        } else if (waypoint.placeType == 1) { // take off
            img.setImageResource(R.drawable.wpttype_list_takeoff);
        } else if (waypoint.placeType == 2) { // city
            img.setImageResource(R.drawable.wpttype_list_city);
        } else { // other
            img.setImageResource(R.drawable.wpttype_list_waypoint);
        }

        LinearLayout root = (LinearLayout) e.root;
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    /**
     * Rebuilds the entries in a fixed order: optional "no waypoint", then list in order, then
     * selectedPlace if not null. For example, with showNoWaypoint true, two waypoints and a
     * selected place, there are 4 entries: none, wp1, wp2, selected.
     */
    public final void setWaypoints(List<Waypoint> list, Waypoint selectedPlace) {
        Intrinsics.checkNotNullParameter(list, "wpts");
        this.items.clear();
        if (this.showNoWaypoint)
            this.items.add(NoWaypointItem.INSTANCE);
        // The capacity is sized from the list; collectionSizeOrDefault gives a collection's size,
        // or 10 for a non-collection iterable.
        Collection<WaypointItem> items = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Waypoint waypoint : list) {
            items.add(new WaypointItem(waypoint));
        }
        this.items.addAll(items);
        if (selectedPlace != null) {
            this.items.add(new WaypointItem(selectedPlace));
        }
        // The ArrayAdapter's list is replaced, not merged, so entries from an earlier call are
        // gone.
        clear();
        addAll(this.items);
    }
}
