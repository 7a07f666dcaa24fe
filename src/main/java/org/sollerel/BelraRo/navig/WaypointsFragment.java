package org.sollerel.BelraRo.navig;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.TrackService;

/**
 * The waypoints tab of {@link WaypointsActivity}: every waypoint the manager knows (files,
 * internal list, nearby takeoffs and cities, task waypoints) in its sort order. A tap selects a
 * waypoint; the activity's menu then offers what fits its source (edit, delete, copy to internal).
 */
public class WaypointsFragment extends Fragment {

    public ListView listView;
    public TextView emptyView;
    public WaypointRowAdapter adapter;
    public final ArrayList<Waypoint> waypoints = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.waypoints_list, container, false);
        listView = root.findViewById(R.id.list);
        emptyView = root.findViewById(R.id.empty);
        adapter = new WaypointRowAdapter(inflater.getContext(), waypoints);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener((parent, view, position, id) -> select(waypoints.get(position)));
        reload();
        return root;
    }

    /** Reads the manager's waypoints again (after an add, edit, delete or import). */
    public final void reload() {
        waypoints.clear();
        WaypointManager manager = TrackService.getInfo() != null ? TrackService.getInfo().navigator : null;
        if (manager != null) {
            for (Object o : (List<?>) manager.waypoints) {
                waypoints.add((Waypoint) o);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Selects the waypoint (null: none) and tells the activity, which updates its menu. */
    public final void select(Waypoint waypoint) {
        int index = waypoint == null ? -1 : waypoints.indexOf(waypoint);
        if (listView != null) {
            if (index >= 0) {
                listView.setItemChecked(index, true);
                listView.setSelection(index);
            } else {
                listView.clearChoices();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if (getActivity() instanceof WaypointsActivity) {
            WaypointsActivity activity = (WaypointsActivity) getActivity();
            activity.setSelectedWaypoint(index >= 0 ? waypoint : null);
            activity.updateMenuItems(WaypointsActivity.MODE_NONE);
        }
    }

    /** One row: the waypoint's name and description. */
    public static final class WaypointRowAdapter extends ArrayAdapter<Waypoint> {
        public WaypointRowAdapter(Context context, List<Waypoint> items) {
            super(context, android.R.layout.simple_list_item_activated_2, android.R.id.text1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            Waypoint wp = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(wp.name);
            ((TextView) row.findViewById(android.R.id.text2)).setText(wp.description);
            return row;
        }
    }
}
