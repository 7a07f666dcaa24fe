/*
 * Shows the time left from the current GPS time to the gate that WCompTimeAtStart.nextStartGate
 * picks, and nothing when that returns -1.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import app.widget.draw.ColorKind;

import java.util.Calendar;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

/** Countdown to the next start gate of the competition task; negative (red) once the gate has opened. */
public final class WCompTimeToStart extends ValueWidget {
    public WCompTimeToStart(Context context) {
        super(context, R.string.wCompTimeToStartTitle);
    }

    @Override
    public ColoredValue getValue() {
        long time = info.getGpsTime();
        int gate = WCompTimeAtStart.nextStartGate(time);
        if (gate < 0) {
            return null;
        }
        // The int difference in seconds is widened to milliseconds. For example, gate 43200 at
        // 43080 gives 120000, which is two minutes. Because a gate stays current for a while after
        // opening, the value then goes negative and is drawn red.
        long remaining = (gate - TaskCompetition.secondsOfDay(Calendar.getInstance(), time)) * 1000L;
        return new ColoredValue(new FormattedValue(UnitFormatter2.formatClock(remaining, "-"), null),
                remaining < 0 ? ColorKind.RED : ColorKind.NORMAL);
    }
}
