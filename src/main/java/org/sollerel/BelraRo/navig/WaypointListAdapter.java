/*
 * RecyclerView adapter that lists task waypoints with name, description and a distance, and
 * highlights the one matching the current target. setWaypoints replaces the list and works out the
 * selected row, then onBindViewHolder fills each row from that state. The adapter also acts as a
 * coroutine scope on the main dispatcher.
 */
package org.sollerel.BelraRo.navig;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.view.ViewGroup;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import geodesy.Geodesy;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import app.ui.clicks.ViewClickHandler;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.util.UnitFormatter2;

public final class WaypointListAdapter extends RecyclerView.Adapter implements CoroutineScope {
    public final Activity activity;
    /**
     * Scope created by MainScope; getCoroutineContext returns its context.
     */
    public final CoroutineScope job;

    public final ArrayList<Waypoint> waypoints;
    /**
     * Row of the current target waypoint; rows above it are treated as passed.
     */
    public int selectedIndex;
    /**
     * Built on first access by CreateRecyclerAdapterAction with this adapter.
     */
    public final Lazy<androidx.recyclerview.widget.ItemTouchHelper> differ;

    public WaypointListAdapter(Activity activity) {
        super();
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.job = CoroutineScopeKt.MainScope();
        this.waypoints = new ArrayList<>();
        this.differ = LazyKt.lazy(new CreateRecyclerAdapterAction(this));
    }

    @Override
    public int getItemCount() {
        return this.waypoints.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        WaypointViewHolder holder = (WaypointViewHolder) viewHolder;
        Waypoint wpt = this.waypoints.get(position);
        Intrinsics.checkNotNullExpressionValue(wpt, "waypoints[position]");
        Waypoint wp = wpt;
        // Fills text3 with the name, text1 with the description and text2 with the distance.
        holder.binding.text3.setText(wp.name);
        holder.binding.text1.setText(wp.description);
        if (this.selectedIndex == position) {
            holder.binding.root.setBackgroundResource(R.drawable.nav_comp_turnpointbg_view_current);
        } else {
            holder.binding.root.setBackgroundResource(R.drawable.nav_comp_turnpointbg_view);
        }
        // Passed rows show no distance. The selected row shows the distance from the current
        // location, or is blank without a fix. Later rows show the leg from the row before;
        // position - 1 is always valid because position is greater than selectedIndex, which is at
        // least 0.
        if (position < this.selectedIndex) {
            holder.binding.text2.setText("");
        } else {
            double distance;
            if (position == this.selectedIndex) {
                SensorsLocation locationData = TrackService.sensors.currentLocation();
                if (locationData != null) {
                    // Uses the value from Geodesy.bearing with argument 2 and shows it through
                    // formatDistance.
                    distance = Geodesy.bearing(wp.coord, locationData.coord, 2);
                    holder.binding.text2.setText(UnitFormatter2.formatterS.formatDistance(distance));
                } else {
                    holder.binding.text2.setText("");
                }
            } else {
                distance = Geodesy.bearing(wp.coord, ((Waypoint) this.waypoints.get(position - 1)).coord, 2);
                holder.binding.text2.setText(UnitFormatter2.formatterS.formatDistance(distance));
            }
        }

        // A new click handler is set on each bind, so a recycled row always refers to its current
        // holder.
        holder.binding.root.setOnClickListener(new ViewClickHandler(this, 6, holder));
    }

    @Override
    public WaypointViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.navigation_task_xc_item, viewGroup, false);
        // i tracks the ID being looked up, so the exception names the first view missing from the
        // layout.
        int i = R.id.description;
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description);
        if (descriptionTextView != null) {
            i = R.id.distance;
            TextView distanceTextView = (TextView) view.findViewById(R.id.distance);
            if (distanceTextView != null) {
                i = R.id.name;
                TextView nameTextView = (TextView) view.findViewById(R.id.name);
                if (nameTextView != null) {
                    // The binding takes the root view, then the description, distance and name
                    // views.
                    NavigationTaskXcItemBinding binding = new NavigationTaskXcItemBinding((LinearLayout) view, descriptionTextView, distanceTextView, nameTextView);
                    return new WaypointViewHolder(binding);
                }
            }
        }

        String missingId = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public final void setWaypoints(List<Waypoint> wpts) {
        Intrinsics.checkNotNullParameter(wpts, "wpts");
        this.waypoints.clear();
        this.waypoints.addAll((Collection<Waypoint>) wpts);

        // indexOf relies on Waypoint.equals, so the current target must match in all nine fields.
        // No match, or an empty list, falls back to row 0.
        this.selectedIndex = this.waypoints.indexOf(TaskManager.toWaypoint.getCurrent());
        if (this.selectedIndex == -1) {
            this.selectedIndex = 0;
        }

        // Rebinds everything, since both the rows and the selected row may have changed.
        this.notifyDataSetChanged();
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.job.getCoroutineContext();

    }
}
