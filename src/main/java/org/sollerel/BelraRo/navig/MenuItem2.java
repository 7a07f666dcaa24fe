package org.sollerel.BelraRo.navig;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;

import org.sollerel.BelraRo.SensorsLocation;

/**
 * Base for an entry in TaskManager.tasks; the defaults make an entry hidden, not selectable, with
 * no intent and no JSON.
 */
public abstract class MenuItem2 {
    public TaskNavigation target = null;

    abstract public int getIcon();

    abstract public int getSelectedIcon();

    /** Icon of the task in the page-set navigation row when the page shows it. */
    public abstract int getPagesetEnabledIcon();

    /** Icon of the task in the page-set navigation row when the page hides it. */
    public abstract int getPagesetDisabledIcon();

    abstract public int getLabelRes();

    public abstract String getLabel(Context context);

    /**
     * Null means selecting the entry starts no activity.
     */
    public Intent createIntent(Context context) {
        return null;
    }

    /** Position of the task in TaskManager.tasks. */
    public int getOrder() {
        // Returns -1 when this entry is not in TaskManager.tasks.
        return java.util.Arrays.asList(TaskManager.tasks).indexOf(this);
    }

    /** The task's bit in a page's navigation mask. */
    public int getCode() {
        // With getOrder() at -1 this gives 1 << 31, which is Integer.MIN_VALUE, because int shifts
        // use only the low five bits.
        return 1 << getOrder();
    }

    public abstract boolean matchesWaypoint(SensorsLocation currentLocation, boolean actions_up_down);

    public void onSelected() {
    }

    /** Called after all tasks were restored from the saved navigation config. */
    public void afterLoad() {
    }

    public void reset() {
        this.target = null;
    }

    public void restoreFromJson(WaypointManager wm, JsonElement json) throws NavigationException {
    }

    public JsonElement toJson() {
        return null;
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }
}
