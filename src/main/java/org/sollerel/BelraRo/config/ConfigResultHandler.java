package org.sollerel.BelraRo.config;

import android.content.Intent;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.NavigationMenu;
import org.sollerel.BelraRo.navig.TaskCompetitionConfig;
import org.sollerel.BelraRo.navig.TaskType;

/**
 * Result callbacks (merged lambda, by kind):
 * 1: the Bss device check of the settings screen answered (Boolean: device known);
 * 2: {@link TaskCompetitionConfig}'s task import loaded a task (TaskType).
 */
public final class ConfigResultHandler implements Function1<Object, Unit> {
    public final int kind;
    public final Object target;

    public ConfigResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Unit invoke(Object result) {
        // Any kind other than 1 is handled as kind 2, so the target must then be a
        // TaskCompetitionConfig.
        switch (kind) {
            case 1: {
                android.content.Context screen = (android.content.Context) target;
                // Anything but Boolean.TRUE, including null or a non-Boolean result, counts as a
                // failed check.
                boolean ok = Boolean.TRUE.equals(result);
                Toast.makeText(screen, ok ? R.string.prefDeviceCheckOk : R.string.prefDeviceCheckFailed,
                        Toast.LENGTH_LONG).show();
                break;
            }
            case 2:
            default: {
                TaskCompetitionConfig activity = (TaskCompetitionConfig) target;
                if (result == TaskType.XcTask) {
                    // a waypoint task replaced the competition task: back to the navigation menu
                    activity.startActivity(new Intent(activity, NavigationMenu.class));
                    activity.finish();
                } else {
                    // Any other task type keeps this screen open; its three pages are refreshed to
                    // show the loaded task.
                    activity.refreshPage(0);
                    activity.refreshPage(1);
                    activity.refreshPage(2);
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
