/*
 * Handles swipe and drag for two RecyclerView lists, chosen by constructor: mode 0 serves a
 * FlarmListAdapter and mode 1 a WaypointListAdapter. getSwipeDirs limits which rows may move.
 * onMove and onSwiped change the adapter's list and selection. clearView refreshes rows using the
 * swipeAction set by the last move or removal. onChildDraw paints the coloured background and icon
 * behind a swiped row.
 */
package org.sollerel.BelraRo.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.navig.EditAction;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.navig.WaypointListAdapter;

public final class LiveSwipeCallback extends ItemTouchHelper.SimpleCallback {

    public final RecyclerView.Adapter adapter;
    public final Paint paint;
    public final Bitmap trashBitmap;
    /**
     * Every override switches on this value, and any value other than 1 gets the flarm behaviour.
     */
    public final int mode;
    // flarm mode: edit icon bitmap; waypoint mode: last edit action
    public Object swipeAction;

    public LiveSwipeCallback(FlarmListAdapter adapter) {
        // No drag directions; swipe directions are LEFT (4) and RIGHT (8) in ItemTouchHelper's
        // flags.
        super(0,12);
        mode = 0;
        this.adapter = adapter;
        paint = new Paint();
        trashBitmap = BitmapFactory.decodeResource(AppConfig.getResources(), R.drawable.action_trash);
        swipeAction = BitmapFactory.decodeResource(AppConfig.getResources(), R.drawable.action_edit);
    }

    public LiveSwipeCallback(WaypointListAdapter adapter) {
        // Drag UP (1) and DOWN (2); swipe only RIGHT (8).
        super(3,8);
        mode = 1;
        this.adapter = adapter;
        swipeAction = EditAction.MOVE;
        paint = new Paint();
        trashBitmap = BitmapFactory.decodeResource(AppConfig.getResources(), R.drawable.action_trash);
    }

    @Override
    public int getSwipeDirs(RecyclerView rv, RecyclerView.ViewHolder vh) {
        switch (mode) {
        case 1:
            // The last remaining waypoint cannot be swiped away.
            return ((WaypointListAdapter)adapter).waypoints.size() == 1 ? 0 : super.getSwipeDirs(rv, vh);

        case 0: default:
            Object obj = ((FlarmListAdapter)adapter).flarms.get(vh.getAdapterPosition());
            FlarmKey entry = (FlarmKey)obj;

            int flags = 0;
            // A left swipe (4) is offered only for tracked entries. A right swipe (8) is offered
            // for every entry except tracked ones whose source is 3, so a tracked source-3 entry
            // gets only 4.
            if(entry instanceof TrackedFlarmKey) {
                flags = flags | 4;
            }

            if(!(entry instanceof TrackedFlarmKey && (((TrackedFlarmKey)entry).entry.source == 3))) {
                flags = flags | 8;
            }

            return flags;
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh, @NonNull RecyclerView.ViewHolder tvh) {
        switch (mode) {
        case 1:
            int srcPosition = vh.getAdapterPosition();
            int targetPosition = tvh.getAdapterPosition();
            var adapter = (WaypointListAdapter)this.adapter;

            var wa = adapter.waypoints.get(srcPosition);
            var wp = (Waypoint)wa;
            var wps = adapter.waypoints;
            wps.remove(srcPosition);
            wps.add(targetPosition, wp);
            adapter.notifyItemMoved(srcPosition, targetPosition);

            var selectedIndex = adapter.selectedIndex;
            // The selection follows the moved item, or shifts by one when it lies between source
            // and target: moving 1 to 3 with selection 2 gives 1, and moving 3 to 1 with selection
            // 2 gives 3.
            if (srcPosition == selectedIndex) {
                adapter.selectedIndex = targetPosition;
            } else if (srcPosition + 1 <= selectedIndex && selectedIndex <= targetPosition) {
                adapter.selectedIndex = selectedIndex - 1;
            } else if (targetPosition <= selectedIndex && selectedIndex < srcPosition) {
                adapter.selectedIndex = selectedIndex + 1;
            }

            swipeAction = EditAction.MOVE;
            return true;

        case 0: default:
            return false;
        }
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder vh, int swipeDir) {
        switch (mode) {
        case 1:
            var position = vh.getAdapterPosition();
            var adapter = (WaypointListAdapter)this.adapter;

            adapter.waypoints.remove(position);
            adapter.notifyItemRemoved(position);

            var size = adapter.waypoints.size();

            // A selection one past the new end is clamped to the last row, e.g. three waypoints,
            // selection 2, removing index 2 gives 1. Removing a row before the selection redraws
            // the old index and then shifts it down. Removing the selected row itself leaves the
            // index on the following waypoint.
            if (adapter.selectedIndex == size && size > 0) {
                adapter.selectedIndex = size - 1;
                adapter.notifyItemChanged(adapter.selectedIndex);
            } else if (position < adapter.selectedIndex) {
                adapter.notifyItemChanged(adapter.selectedIndex);
                adapter.selectedIndex = adapter.selectedIndex - 1;
            }

            swipeAction = EditAction.REMOVE;
            return;

        case 0: default:
            int position2 = vh.getAdapterPosition();
            var adapter2 = (FlarmListAdapter)this.adapter;
            Object obj = adapter2.flarms.get(position2);
            FlarmKey entry = (FlarmKey)obj;
            // swipeDir 4 is a left swipe; on a tracked entry it launches removal in the adapter's
            // coroutine scope.
            if (swipeDir == 4) {
                if (entry instanceof TrackedFlarmKey) {
                    BuildersKt.launch(adapter2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new RemoveItemContinuation(adapter2,entry,position2));
                    // Redraws the swiped row so it returns into view; launch does not wait for the
                    // removal.
                    adapter2.notifyItemChanged(position2);
                    return;
                }
            }
            // Other swipes land here, and tracked entries whose source is 3 change nothing.
            if(!(entry instanceof TrackedFlarmKey && (((TrackedFlarmKey)entry).entry.source == 3))) {
                if(entry instanceof TrackedFlarmKey) {
                    BuildersKt.launch(adapter2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new UpdateItemContinuation(adapter2,entry));
                    adapter2.notifyItemChanged(position2);
                } else if(entry instanceof FlarmIdValue) {
                    BuildersKt.launch(adapter2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new ClearNameContinuation(adapter2,entry));
                    adapter2.flarms.remove(position2);
                    adapter2.notifyItemRemoved(position2);
                    adapter2.notifyItemChanged(position2);
                }
            }
        }
    }

    @Override
    public void clearView(RecyclerView rw, RecyclerView.ViewHolder vh) {
        switch (mode) {
        case 1:
            super.clearView(rw, vh);
            // After a drag the whole list is refreshed; after a swipe removal only the selected
            // row is redrawn.
            if (swipeAction == EditAction.MOVE) {
                ((WaypointListAdapter)adapter).notifyDataSetChanged();
            } else {
                ((WaypointListAdapter)adapter).notifyItemChanged(((WaypointListAdapter)adapter).selectedIndex);
            }
            return;

        case 0: default:
            super.clearView(rw, vh);
        }

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        switch (mode) {
        case 1:
            // actionState 1 is ItemTouchHelper.ACTION_STATE_SWIPE, so drags get only the default
            // drawing.
            if(actionState == 1) {
                View view = viewHolder.itemView;
                // The icon is a square one third of the row height, inset by the same amount: a
                // row 90 px tall gets a 30 px icon at left+30, top+30.
                float iconOffset = (view.getBottom()-(float)view.getTop())/3;
                if(dX>0.0f) {
                    paint.setColor(Color.parseColor("#D32F2F"));
                    RectF back = new RectF(view.getLeft(),view.getTop(),dX,view.getBottom());
                    RectF icon = new RectF(view.getLeft()+iconOffset,view.getTop()+iconOffset,
                                          (view.getLeft()+(2*iconOffset)),view.getBottom()-iconOffset);
                    c.drawRect(back,paint);
                    c.drawBitmap(trashBitmap,null,icon,paint);
                }
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;

        case 0: default:
            // Flarm rows are painted only while the finger is down, so nothing is drawn while the
            // row settles after release.
            if(actionState == 1 && isCurrentlyActive) {
                View view = viewHolder.itemView;
                float iconOffset = (view.getBottom()-(float)view.getTop())/3;

                Object obj = ((FlarmListAdapter)adapter).flarms.get(viewHolder.getAdapterPosition());

                FlarmKey flarm = (FlarmKey)obj;
                // A right swipe shows the edit bitmap held in swipeAction on green.
                if(dX>0f) {
                    paint.setColor(Color.parseColor("#388E3C"));
                    RectF back = new RectF(view.getLeft(),view.getTop(),dX,view.getBottom());
                    RectF icon = new RectF(view.getLeft()+iconOffset,view.getTop()+iconOffset,
                                          (view.getLeft()+(2*iconOffset)),view.getBottom()-iconOffset);
                    c.drawRect(back,paint);
                    c.drawBitmap((Bitmap)swipeAction,null,icon,paint);
                }

                if(dX<0f) {
                    paint.setColor(Color.parseColor("#D32F2F"));
                    // For a left swipe dX is negative, so getRight()+dX is where the red area
                    // starts and the trash icon sits against the right edge.
                    RectF back = new RectF(view.getRight()+dX,view.getTop(),view.getRight(),view.getBottom());
                    RectF icon = new RectF((view.getRight()-(2*iconOffset)),view.getTop()+iconOffset,
                                          (view.getRight()-iconOffset),view.getBottom()-iconOffset);
                    c.drawRect(back,paint);
                    c.drawBitmap(trashBitmap,null,icon,paint);
                }
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    }

}
