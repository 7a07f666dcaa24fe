package org.sollerel.BelraRo.navig;

import android.content.Context;
import android.content.Intent;

import org.sollerel.BelraRo.SensorsLocation;

public abstract class MenuItem2 {
    public TaskNavigation target = null;

    abstract public int getIcon();

    abstract public int getSelectedIcon();

    abstract public int getLabelRes();

    public abstract String getLabel(Context context);

    public Intent createIntent(Context context) {
        return null;
    }

    public abstract int getOrder();

    public abstract int getCode();

    public abstract boolean matchesWaypoint(SensorsLocation currentLocation, boolean actions_up_down);

    public void onSelected() {
    }

    public void reset() {
        this.target = null;
    }

    public void restoreFromJson(WaypointManager wm, com.google.gson.l_2 json) throws NavigationException {
    }

    public com.google.gson.l_2 toJson() {
        return null;
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }
}
