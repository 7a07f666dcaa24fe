/*
 * Runs the action behind a dialog button for one of many screens. The constructor stores an
 * integer kind and the object to act on, and onClick casts target to the class that kind expects
 * before running that branch. The pressed button (which) is never read, so every button wired to
 * one instance runs the same action. Several branches work on shared static state, namely
 * AppConfig, TaskManager.competition and TrackService.info, and use it directly. A target of the
 * wrong class for its kind ends in a ClassCastException.
 */
package org.sollerel.BelraRo.activelook;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.sollerel.BelraRo.config.DefaultLayouts;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.android.material.snackbar.Snackbar;
import org.sollerel.BelraRo.config.ConfigDialogHolder;
import geodesy.Geodesy;
import app.pageedit.PageSetView;
import app.terrain.TileKey;

import org.sollerel.BelraRo.App;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.TrackService;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.MapKeyAction;
import org.sollerel.BelraRo.config.SoundExportDialogFragment;
import org.sollerel.BelraRo.config.maps.MapDownloadFragment;
import org.sollerel.BelraRo.config.sensors.BluetoothSensorChooseActivity;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskCompetitionConfig;
import org.sollerel.BelraRo.navig.TaskCompetitionConfigWaypoint;
import org.sollerel.BelraRo.navig.TaskToWaypointConfig;
import org.sollerel.BelraRo.navig.TaskImportController;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.TaskType;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.navig.qrvision.BarcodeCaptureActivity;
import org.sollerel.BelraRo.startup.StartupActivity;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.ui.ScreenMetrics;
import org.sollerel.BelraRo.ui.pageedit.PageSetActivity;
import org.sollerel.BelraRo.widget.w.WWebView;

/** Dialog button listener shared by several screens; {@code kind} selects the action. */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Picks the branch of onClick: values 0 to 14 each have their own branch, and any other value
     * runs the WWebView save and close.
     */
    public final int kind;
    /**
     * Object the branch acts on; its required class depends on kind, e.g. kind 3 needs a
     * MapDownloadFragment and kind 7 a TaskCompetitionConfigWaypoint.
     */
    public final Object target;

    public DialogClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (kind) {
            case 0: {
                int i=GlassScanActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(target, "this$0");
                ((GlassScanActivity)target).finish();
                break;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(target, "$it");
                // Opens the sound export dialog on the activity's fragment manager under the tag
                // export_dialog.
                new SoundExportDialogFragment().show(((FragmentActivity)target).getSupportFragmentManager(), "export_dialog");
                break;
            }
            case 2:
                AppConfig.INSTANCE.setKeyBinding(((ConfigDialogHolder)target).item, null);
                break;
            case 3: {
                MapDownloadFragment view=(MapDownloadFragment)target;

                var node = view.selectedCountry;
                // Each deletable tile of the selected country maps to a file named from its
                // zero-padded indices, e.g. tileX 7 and tileY 42 give 007x042.gec in mapDir; the
                // file is deleted and the tile dropped from downloadedTiles.
                for (TileKey tile: (ArrayList<TileKey>) view.getDeletableFiles(node)) {
                    File f = new File(view.mapDir, String.format("%03dx%03d.gec", tile.tileX, tile.tileY));
                    f.delete();
                    view.downloadedTiles.remove(tile);
                }
                // The country is unmarked once its files are gone, then every observer registered
                // on the adapter is told the data changed so the list redraws before updateUi.
                node.selected = false;

                for (DataSetObserver observer : (ArrayList<DataSetObserver>) view.adapter.observers) {
                    observer.onChanged();
                }
                view.updateUi();
                break;
            }
            case 4: {
                ((BluetoothSensorChooseActivity)target).finish();
                break;
            }
            case 5: {
                int i=TaskCompetitionConfig.DEFAULT_PAGE;
                TaskCompetitionConfig view=(TaskCompetitionConfig)target;

                // Use the closest waypoint within 300 m of the current fix as the first turnpoint
                TaskCompetition competition = TaskManager.competition;
                // The competition is cleared before the search, so with no fix, or no waypoint
                // near enough, it is left without a first turnpoint.
                competition.clear();
                FixProcessor fixProcessor = TrackService.info;
                SensorsLocation currentFix = fixProcessor.getCurrentFix();
                var waypointManager = fixProcessor.navigator;
                if (currentFix != null) {

                    // minDiDist starts at the 300 m limit and shrinks to each closer distance, so
                    // only a waypoint strictly nearer than 300 m can win; with waypoints at 250 m
                    // and 120 m, the 120 m one is kept.
                    double minDiDist = 300;
                    Waypoint closest = null;
                    for (Waypoint car : (List<Waypoint>) waypointManager.waypoints) {
                        double d = Geodesy.haversineDistanceBetween(car.coord, currentFix.coord);
                        if (d < minDiDist) {
                            minDiDist = d;
                            closest = car;
                        }
                    }

                    if (closest != null) {
                        // The nearest waypoint goes in at turnpoint index 0, with 400 passed as
                        // the third argument.
                        competition.setTurnpoint(0, closest, 400);
                    }
                }

                // Clear the XC task
                ArrayList<Waypoint> emptylist = new ArrayList<>();
                var tv = waypointManager.taskWaypoints;

                tv.clear(TaskType.XcTask);
                tv.setWaypoints(emptylist, TaskType.XcTask);
                // After the XC task list is replaced by an empty one, refreshTasks is called so
                // the navigator picks up both changes.
                waypointManager.refreshTasks();

                // Redraws tab 0 of the competition config so it shows the new first turnpoint.
                view.refreshTabFragment(0);
                break;
            }
            case 6:
                ((View)target).setBackgroundResource(R.drawable.nav_comp_turnpointbg_view);
                break;
            case 7: {
                var view=(TaskCompetitionConfigWaypoint)target;
                TaskCompetition competition = TaskManager.competition;
                int n = view.selectedIndex;
                // Removal and the index shifts below happen under the competition lock, so any
                // code that also locks it never sees the list and the indices out of step.
                synchronized (competition) {
                    // An index outside the list, such as -1 for no selection, changes nothing.
                    if (n >= 0 && n < competition.waypoints.size()) {
                        competition.waypoints.remove(n);
                        // recompute currentWaypoint
                        if (competition.currentWaypoint == n)
                            competition.setCurrentWaypoint(-1);
                        else if (competition.currentWaypoint > n)
                            competition.setCurrentWaypoint(competition.currentWaypoint - 1);

                        // Same shift as for currentWaypoint: removing index 2 turns an edited
                        // index of 2 into -1 and 5 into 4, while lower indices stay.
                        if (competition.editedWaypoint == n)
                            competition.setEditedWaypoint(-1);
                        else if (competition.editedWaypoint > n)
                            competition.setEditedWaypoint(competition.editedWaypoint - 1);

                        // Writes the shortened waypoint list back through the navigator's task
                        // store before listeners are told of the change.
                        TrackService.info.navigator.taskWaypoints.storeCompetition(TrackService.info.navigator, competition.waypoints);

                        competition.changed();
                    }
                }
                // Runs outside the lock and compares against the task's turnpoint count: when the
                // selection equals that count it steps back by one, e.g. selected 3 with 3
                // turnpoints becomes 2.
                if(view.selectedIndex == competition.task.turnpoints.size())
                    view.selectedIndex--;
                view.refresh(false);
                break;
            }
            case 8: {
                Intrinsics.checkNotNullParameter(target, "this$0");
                var view=(TaskToWaypointConfig)target;

                    // Replaces the waypoint list with an empty list.
                    view.waypointList.set(kotlin.collections.CollectionsKt.emptyList());

                break;
            }
            case 9: {
                TaskImportController view = (TaskImportController)target;
                Intrinsics.checkNotNullParameter(view, "this$0");
                // Asks for any openable document of any MIME type; the request is wrapped in a
                // chooser titled with navCompImportFile and handed to permissionLauncher.
                var myintent = new Intent()
                        .setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setAction(Intent.ACTION_GET_CONTENT);
                Intrinsics.checkNotNullExpressionValue(myintent, "Intent().setType(\"*/*\")\n\u2026ntent.ACTION_GET_CONTENT)");
                Intent mychooser = Intent.createChooser(myintent, view.activity.getString(R.string.navCompImportFile));
                 view.permissionLauncher.launch(mychooser);
                break;
            }
            case 10: {
                ((BarcodeCaptureActivity)target).finish();
                break;
            }
            case 11: {
                int i=StartupActivity.ZERO;
                Intrinsics.checkNotNullParameter(target, "$dlgFinished");
                // Blocks the calling thread until Unit is sent into the dlgFinished channel, so
                // whatever waits on it can go on; if interrupted, the interrupt flag is set again
                // and the branch continues.
                try { kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, cont) -> ((kotlinx.coroutines.channels.SendChannel) target).send(kotlin.Unit.INSTANCE, cont)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                // Both startup flags are set after the send, including when it was interrupted.
                AppConfig.startupIntroShown.set(true);
                AppConfig.startupSetupShown.set(true);
                break;
            }
            case 12: {
                MainActivity instance=MainActivity.instance;
                var view=(MainActivity)target;

                // The dialog is dismissed before App.shutdown, and the activity and its task are
                // removed last.
                dialog.dismiss();
                App.shutdown(view.getApplicationContext());
                view.finishAndRemoveTask();
                break;
            }
            case 13: {
                int i=PageSetActivity.ZERO;
                var view=(PageSetActivity)target;

                // Rebuilds the default pages for the current grid: DefaultLayouts gives the JSON
                // for the grid, buildPages turns it into pages using the current FixProcessor, and
                // applyPages installs them with true as the last argument.
                ScreenMetrics grid = new ScreenMetrics(view, false);
                AppConfig prefs = AppConfig.INSTANCE;
                FixProcessor info = TrackService.info;
                Intrinsics.checkNotNullExpressionValue(info, "getInfo()");

                String str=DefaultLayouts.forGrid(view, grid);
                Intrinsics.checkNotNullExpressionValue(str, "getJSON(context, grid)");
                AppConfig.INSTANCE.getClass();
                AppConfig.applyPages(view, grid, AppConfig.buildPages(view, info, grid, str), true);

                // Confirm the restore with the message for the current orientation
                ScreenMetrics grid2 = new ScreenMetrics(view, false);
                // Only a screen wider than tall counts as landscape; a square screen gets the
                // portrait message.
                boolean landscape = grid2.pixelWidth > grid2.pixelHeight;

                // A duration of 0 is Snackbar.LENGTH_LONG.
                Snackbar snack = Snackbar.make(view.pageSetLayout, landscape ? R.string.pagesetRestoreDefaultRestoredLandscape : R.string.pagesetRestoreDefaultRestoredPortrait, 0);
                snack.show();

                // Reloads the editor from the stored pages for view.screen so it shows the
                // restored layout.
                view.pageSetLayout.loadPages(AppConfig.pagesFor(view, view.screen));
                break;
            }
            case 14: {
                int i = PageSetView.NO_INDEX;
                Intrinsics.checkNotNullParameter(target, "this$0");
                ((PageSetView)target).invalidate();
                break;
            }

            default: {
                // Reached by every kind not listed above.
                WWebView view=(WWebView)target;
                int i2 = WWebView.DEFAULT_VALUE;
                view.saveAndClose();
            }
        }
    }
}
