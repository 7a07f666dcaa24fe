/*
 * Handles a tap in the map-center menu by acting on the tapped adapter item and then closing the
 * dialog. String items are commands: navigate to the center point, add a point to the active
 * task's route, or open the waypoint editor at the center. Waypoint items are added to the task,
 * and Airspace items open their details. Points built here take the terrain elevation at the
 * center, or 0 when the lookup is not finite.
 */
package org.sollerel.BelraRo.widget;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import geodesy.LonLat;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.airspace.Airspace;
import org.sollerel.BelraRo.config.AirspaceDetailsDialog;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.TaskToWaypoint;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.navig.WaypointEditActivity;
import org.sollerel.BelraRo.navig.WaypointManager;
import org.sollerel.BelraRo.util.NativeLibrary;

public final class WaypointListClickListener implements AdapterView.OnItemClickListener {
   public final CenterMenuAdapter adapter;
   public final MapCenterDialogFragment owner;
   public final LonLat center;
   public final List shortWpts;
   public final WaypointManager taskHolder;

   public WaypointListClickListener(CenterMenuAdapter adapter, MapCenterDialogFragment owner, LonLat center, List shortWpts, WaypointManager taskHolder) {
      this.adapter = adapter;
      this.owner = owner;
      this.center = center;
      this.shortWpts = shortWpts;
      this.taskHolder = taskHolder;
   }

   public final void onItemClick(AdapterView adapterView, View v, int position, long id) {
      int defaultValue = MapCenterDialogFragment.DEFAULT_VALUE;
      CenterMenuAdapter adapter = this.adapter;
      // Each captured field is checked, so a null field throws before the item is read.
      Intrinsics.checkNotNullParameter(adapter, "$adapter");
      MapCenterDialogFragment owner = this.owner;
      Intrinsics.checkNotNullParameter(owner, "this$0");
      LonLat center = this.center;
      Intrinsics.checkNotNullParameter(center, "$center");
      List shortWpts = this.shortWpts;
      Intrinsics.checkNotNullParameter(shortWpts, "$shortWpts");
      Object item = adapter.getItem(position);
      if (Intrinsics.areEqual(item, "NAVIGATE_TO_CENTER")) {
         String string = owner.getResources().getString(R.string.navMapPoint);
         Intrinsics.checkNotNullExpressionValue(string, "resources.getString(R.string.navMapPoint)");
         double alt = NativeLibrary.getElevation(center);
         // An infinite or NaN elevation falls back to 0.
         if(Double.isInfinite(alt) || Double.isNaN(alt)){
            alt = 0;
         }
         MapCenterDialogFragment.addWaypointToTask(new Waypoint(center, string, 5, "", null, alt, 0, 0, true, 208));
      } else if (Intrinsics.areEqual(item, "ADD_TO_ROUTE")) {
         Waypoint wpt;
         // The first entry of shortWpts is reused when there is one; otherwise a new point is
         // named one above the largest numeric waypoint name in the task.
         if (!shortWpts.isEmpty()) {
            wpt = (Waypoint)shortWpts.get(0);
         } else {
            Iterable first = (ArrayList)this.taskHolder.taskWaypoints.entries;
            Collection destination = new ArrayList();
            Iterator it = first.iterator();
            while(it.hasNext()) {
               // Names that do not parse as integers are skipped; for example "004", "012" and
               // "Peak" give a maximum of 12.
               Integer n = kotlin.text.StringsKt.toIntOrNull(((Waypoint)((Pair)it.next()).getSecond()).name);
               if (n != null) {
                  destination.add(n);
               }
            }
            Integer max = (Integer)kotlin.collections.CollectionsKt.maxOrNull((Iterable<Integer>) destination);
            // With no numeric names the count starts from 0, so the first point is "001". %03d
            // only pads, so 999 is followed by "1000".
            int i = max != null ? max.intValue() : 0;
            String s = String.format(Locale.ENGLISH, "%03d", Arrays.copyOf(new Object[]{i + 1}, 1));
            Intrinsics.checkNotNullExpressionValue(s, "format(locale, format, *args)");
            double alt = NativeLibrary.getElevation(center);
            if(Double.isInfinite(alt) || Double.isNaN(alt)){
               alt = 0;
            }
            wpt = new Waypoint(center, s, 5, "", null, alt, 0, 0, true, 208);
         }

         Intrinsics.checkNotNullExpressionValue(wpt, "wpt");
         MenuItem2 task = TaskManager.active;
         // Only competition and to-waypoint tasks get the point; any other active task is left
         // unchanged and nothing is saved.
         if (task instanceof TaskCompetition) {
            ((TaskCompetition)task).addTurnpoint(-1, wpt, 400.0);
            TaskManager.save();
         } else if (task instanceof TaskToWaypoint) {
            // CollectionsKt.plus builds a new list with the point appended, and that list is
            // passed to setWaypoints.
            Collection first = (Collection)((TaskToWaypoint)task).waypoints;
            ((TaskToWaypoint)task).setWaypoints(CollectionsKt.plus(first, (Iterable)CollectionsKt.listOf(wpt)), null);
            TaskManager.save();
         }
      } else if (Intrinsics.areEqual(item, "CREATE_WAYPOINT")) {
         // The editor receives the center as "lon" and "lat" extras under the NEW_WAYPOINT_ACTION
         // action.
         Intent intent = new Intent(owner.requireActivity(), WaypointEditActivity.class);
         intent.setAction("NEW_WAYPOINT_ACTION");
         intent.putExtra("lon", center.lon);
         intent.putExtra("lat", center.lat);
         owner.startActivity(intent);
      } else if (item instanceof Waypoint) {
         MapCenterDialogFragment.addWaypointToTask((Waypoint)item);
      } else if (item instanceof Airspace) {
         AirspaceDetailsDialog.show(owner.requireActivity(), (Airspace)item, true);
      }

      // Runs for every item, including unrecognised ones; any exception thrown while dismissing is
      // ignored.
      try {
         owner.dismissAllowingStateLoss();
      } catch (Exception ignored) {}
   }
}
