// Stand-in for the EVS SDK's developer add-on ("EVS_ADDON_DEVELOPER"): switches of the SDK's own
// rendering and logging, kept in DeveloperService.
package com.zalrafen.evskit.android;

public final class DeveloperAddOn {
    public static final String NAME = "EVS_ADDON_DEVELOPER";

    public void showBorders(boolean show) {
        DeveloperService.showBorders = show;
        DeveloperService.renderEngine().state.dirty = true;
    }

    public void setDebugLogLevel(boolean debug) {
        SdkContextHolder.get().setDebugLevel(debug);
    }
}
