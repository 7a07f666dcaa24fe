/*
 * Runs one of three click actions chosen by kind, with target, arg and extra cast to the types
 * that action needs. Kind 0 takes a scanned glasses device, stops the scan, stores the device's
 * name and address, and closes the scan screen. Kind 1 starts saveAirspaceCountry on the IO
 * dispatcher for a country and its row binding. Any other kind opens the popup menu of a live
 * group. The objects are stored at construction and read only at click time.
 */
package org.sollerel.BelraRo.activelook;

import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.activelook.activelooksdk.DiscoveredGlasses;
import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.databinding.AirspaceObstclesItemBinding;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AirspaceObstaclesFragment;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.ObstacleCountry;
import org.sollerel.BelraRo.live.GroupMenuClickListener;
import org.sollerel.BelraRo.live.LiveGroupAdapter;
import org.sollerel.BelraRo.live.LiveGroupsFragment;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;

/**
 * View click listener shared by several screens; {@code kind} selects the action.
 */
public final class ViewClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target, arg, extra;

    /**
     * Arguments map in order to target, arg and extra; ItemListAdapter passes the activity, itself
     * and the holder for kind 0.
     */
    public ViewClickHandler(Object v, Object list, Object p2, int kind) {
        this.kind = kind;
        target = v;
        arg = list;
        extra = p2;
    }

    @Override
    public final void onClick(View view) {
        Object p2 = extra;
        Object list = arg;
        Object v = target;
        switch (kind) {
            case 0: {
                GlassScanActivity view2 = (GlassScanActivity) v;
                ItemListAdapter list2 = (ItemListAdapter) list;
                var holder = (GlassWidgetViewHolder) p2;
                Intrinsics.checkNotNullParameter(view2, "this$0");
                Intrinsics.checkNotNullParameter(list2, "this$1");
                Intrinsics.checkNotNullParameter(holder, "$holder");
                // The row is resolved from the holder's position when clicked, not when bound.
                Object obj = list2.items.get(holder.getAdapterPosition());
                Intrinsics.checkNotNullExpressionValue(obj, "devList[holder.adapterPosition]");
                DiscoveredGlasses discoveredGlasses = (DiscoveredGlasses) obj;
                com.activelook.activelooksdk.Sdk scanner = view2.glassSdk;
                if (scanner != null) {
                    scanner.stopScan();
                }
                view2.scanStopped = true;
                String name = discoveredGlasses.getName();
                Intrinsics.checkNotNullExpressionValue(name, "dev.name");
                // Name and address are stored in AppConfig first, then the glass manager is
                // started with 0L, but only when TrackService.instance is set.
                AppConfig.activelookName.set(name);
                String address = discoveredGlasses.getAddress();
                Intrinsics.checkNotNullExpressionValue(address, "dev.address");
                AppConfig.activelookAddress.set(address);
                // the glass manager of the running flight model connects to the glasses chosen
                if (org.sollerel.BelraRo.TrackService.instance != null)
                    org.sollerel.BelraRo.TrackService.getInfo().glassManager.startGlassManager(0L);
                // Closes the scan screen once the choice is stored.
                view2.finish();
                break;
            }
            case 1: {
                AirspaceObstaclesFragment airspaceObstaclesFragment = (AirspaceObstaclesFragment) v;
                AirspaceObstclesItemBinding binding = (AirspaceObstclesItemBinding) list;
                ObstacleCountry obstacleCountry = (ObstacleCountry) p2;

                Intrinsics.checkNotNullParameter(airspaceObstaclesFragment, "this$0");
                Intrinsics.checkNotNullParameter(binding, "$cui");
                Intrinsics.checkNotNullParameter(obstacleCountry, "$country");
                // The fragment serves as the coroutine scope and the save runs on the IO
                // dispatcher, so the click returns at once.
                kotlinx.coroutines.BuildersKt.launch(airspaceObstaclesFragment, kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> org.sollerel.BelraRo.config.SaveAirspaceCountryKt.saveAirspaceCountry(binding, obstacleCountry, cont));
                break;
            }
            default: {
                LiveGroupsFragment view2 = (LiveGroupsFragment) v;
                var list2 = (ImageButton) list;
                LivetrackApi.GroupInfo group = (LivetrackApi.GroupInfo)p2;

                int i = LiveGroupAdapter.DEFAULT_VIEW_TYPE;
                Intrinsics.checkNotNullParameter(view2, "this$0");
                PopupMenu p = new PopupMenu(view2.requireContext(), list2);
                MenuInflater menuInflater = p.getMenuInflater();
                Intrinsics.checkNotNullExpressionValue(menuInflater, "popup.menuInflater");
                menuInflater.inflate(R.menu.group_items, p.getMenu());
                // Leave is hidden when the user is the only member, or is an admin and the only
                // admin; e.g. with 3 members and the user as sole admin it is hidden, while with 2
                // admins it shows.
                p.getMenu().findItem(R.id.groupLeave).setVisible(!(group.memberCount == 1 || (group.adminCount == 1 && group.admin)));
                // Delete shows only for admins, and exactly one of Enable and Disable shows,
                // according to group.enabled.
                p.getMenu().findItem(R.id.groupDelete).setVisible(group.admin);
                p.getMenu().findItem(R.id.groupEnable).setVisible(!group.enabled);
                p.getMenu().findItem(R.id.groupDisable).setVisible(group.enabled);
                // Menu choices go to GroupMenuClickListener kind 0 with the fragment and this
                // group.
                p.setOnMenuItemClickListener(new GroupMenuClickListener(view2, group, 0));
                p.show();

            }
        }
    }
}
