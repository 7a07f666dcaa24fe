/*
 * Builds the dialog shown for a pressed map point from the point's lon/lat, zoom and search box
 * passed in the arguments. It collects up to four waypoints in the box, the airspaces whose shape
 * contains the point, and a label derived from the current fix. These feed CenterMenuAdapter, and
 * WaypointListClickListener handles row clicks. addWaypointToTask is a static helper that turns
 * one waypoint into the active to-waypoint task.
 */
package org.sollerel.BelraRo.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.sollerel.BelraRo.airspace.xcgson.DateRange;
import geodesy.BoundingBox;
import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;
import org.greenrobot.eventbus.EventBus;
import org.sollerel.BelraRo.util.UnitFormatter;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.airspace.AirspaceRepository;
import org.sollerel.BelraRo.bootstrap.FunctionComparator;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.live.LiveNavigChange;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.TaskToWaypoint;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.navig.WaypointManager;
import org.sollerel.BelraRo.util.DrawableUtils;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.helper.ZoomFilter;

public final class MapCenterDialogFragment extends androidx.fragment.app.DialogFragment {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        androidx.appcompat.app.AlertDialog.Builder builder;
        // Without arguments, a plain error message dialog is returned instead of the menu.
        if (args == null) {
            builder = new androidx.appcompat.app.AlertDialog.Builder(this.requireContext());
            builder.setMessage("Internal error.");
            return builder.create();
        } else {
            // The caller must supply "lon", "lat", "zoom" and the box corners "X1", "Y1", "X2" and
            // "Y2".
            LonLat center = new LonLat(args.getDouble("lon"), args.getDouble("lat"));
            // The planar form of the center is what the airspace containment test takes.
            PlanarPoint centerPoint = center.toPlanar();
            FixProcessor processor = TrackService.fixProcessor;
            WaypointManager waypoints = processor.navigator;
            ZoomFilter zoomFilter = new ZoomFilter(args.getInt("zoom"), true, true);
            BoundingBox bbox = new BoundingBox(args.getDouble("X1"), args.getDouble("Y1"), args.getDouble("X2"), args.getDouble("Y2"));

            Collection filtered = waypoints.filterWaypoints(bbox);
            List<Waypoint> waypointsInBox = new ArrayList<>(filtered);
            DrawableUtils.collectMatching(bbox, zoomFilter, waypointsInBox);
            // at most four waypoints are offered in the menu
            List<Waypoint> waypointsN = kotlin.collections.CollectionsKt.toList(waypointsInBox.subList(0, Math.min(waypointsInBox.size(), 4)));

            AirspaceRepository airspaceRepo = AirspaceRepository.getInstance();
            DateRange currentTime = DateRange.now();
            // The box search returns airspaces near the point; only those whose shape contains the
            // exact center are kept.
            Iterable found = (Iterable) airspaceRepo.searchBbox(bbox);
            Collection inCenter = new ArrayList();

            for (Object element : found) {
                if (((Airspace) element).contains(centerPoint.x, centerPoint.y)) {
                    inCenter.add(element);
                }
            }

            // Orders the kept airspaces with AirspaceComparator built on the current time.
            List airspaces = kotlin.collections.CollectionsKt.sortedWith(inCenter, new FunctionComparator(new AirspaceComparator(currentTime), 2));
            View layout = this.getLayoutInflater().inflate(R.layout.map_center_dialog, null);
            ListView menu = (ListView) layout.findViewById(R.id.menu_list);

            SensorsLocation currentFix = processor.getCurrentFix();
            String centerInfo;
            // Without a current fix the label stays null, so the first menu row shows no label.
            if (currentFix == null) {
                centerInfo = null;
            } else {
                org.sollerel.BelraRo.util.ValueFormatter distFormatter = UnitFormatter2.distanceFormatter;
                centerInfo = distFormatter.formatValue(Geodesy.bearing(currentFix.coord, center, 2), false) + " " + UnitFormatter2.compassPoint(Geodesy.distance(currentFix.coord, center, 2));
            }

            // Navigation commands are offered only when the active task is the competition task or
            // the to-waypoint task; otherwise the adapter drops the third command.
            boolean navEnabled = TaskManager.active == TaskManager.competition || TaskManager.active == TaskManager.toWaypoint;
            CenterMenuAdapter adapter = new CenterMenuAdapter(this.requireContext(), centerInfo, waypointsN, airspaces, navEnabled);
            menu.setAdapter(adapter);
            // The click listener receives the same capped waypoint list as the adapter, so
            // positions resolve to the same waypoints.
            menu.setOnItemClickListener(new WaypointListClickListener(adapter, this, center, waypointsN, waypoints));
            builder = new androidx.appcompat.app.AlertDialog.Builder(this.requireContext());
            builder.setView(layout);
            return builder.create();
        }
    }

    /**
     * Wraps the waypoint in a one-element list, adds it to the to-waypoint task, and makes that
     * task active. It then posts LiveNavigChange so subscribers learn of the new navigation.
     */
    public static void addWaypointToTask(Waypoint wp) {
        ArrayList waypoints = new ArrayList();
        waypoints.add(wp);

        TaskToWaypoint task = TaskManager.toWaypoint;
        task.addWaypoints(waypoints, null);
        TaskManager.setActive(task);
        EventBus.getDefault().post(new LiveNavigChange());
    }
}
