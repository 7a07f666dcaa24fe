/*
 * Choice of NavigationTarget built on ContactSetting, with the four label resources listed in enum
 * order; getValue and decorate read the current choice from name2.
 */
package app.widget.settings;

import org.sollerel.BelraRo.R;

public final class NavigationTargetSetting extends ContactSetting {

    public NavigationTargetSetting(NavigationTarget[] supportedValues) {
        // Fixed setting name and title, with OPTIMIZED as the default and the supportedValues
        // given by the caller.
        super("navigation_target", R.string.widgetSettingsNextTurnpointNavigationTarget, 0, new int[]{R.string.widgetSettingsNavigationTargetPoint, R.string.widgetSettingsNavigationTargetOptimized, R.string.widgetSettingsNavigationTargetCylinder, R.string.widgetSettingsNavigationTargetNone}, NavigationTarget.OPTIMIZED, supportedValues);
    }

    public final String decorate(String input) {
        // Empty text stays empty; otherwise POINT leaves "12" as it is, OPTIMIZED gives "[12]",
        // CYLINDER gives "(12)", and NONE falls through unchanged.
        if (input.length() == 0) return input;
        switch ((NavigationTarget) this.name2) {
            case POINT:
                return input;
            case OPTIMIZED:
                return "[" + input + "]";
            case CYLINDER:
                return "(" + input + ")";
        }
        return input;
    }

    /** The navigation target chosen. */
    @Override
    public NavigationTarget getValue() {
        return (NavigationTarget) name2;
    }

    public NavigationTargetSetting(String name, int titleRes, NavigationTarget defaultValue) {
        super(name, titleRes, 0, new int[]{R.string.widgetSettingsNavigationTargetPoint, R.string.widgetSettingsNavigationTargetOptimized, R.string.widgetSettingsNavigationTargetCylinder, R.string.widgetSettingsNavigationTargetNone}, defaultValue);
    }
}
