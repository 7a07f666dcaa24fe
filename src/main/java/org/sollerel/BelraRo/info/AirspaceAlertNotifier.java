/*
 * Turns airspace proximity results into alerts and spoken or detailed flight events, with
 * duplicate alerts held back through three pieces of state. airspaceState is read by
 * checkAirspaces, which posts an AirspaceAlertEvent for occupied airspaces and then derives a
 * level per airspace id. notifyIfDue applies a cooldown per level before posting through
 * postNotification. notifyCrossingSoon tracks, per airspace id, how many five-minute steps remain
 * before a future activation, and alerts only when that count drops.
 */
package org.sollerel.BelraRo.info;

import android.os.SystemClock;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import org.greenrobot.eventbus.EventBus;
import org.sollerel.BelraRo.events.DebugFlags;
import org.sollerel.BelraRo.events.FlightEvent;
import org.sollerel.BelraRo.events.FlightEventType;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.sollerel.BelraRo.airspace.AirspaceAlertEvent;
import org.sollerel.BelraRo.airspace.xcgson.DateRange;
import org.sollerel.BelraRo.airspace.xcgson.DateRanges;
import org.sollerel.BelraRo.config.AppConfig;

/** Tracks airspace warning levels and posts alert events and notifications. */
public final class AirspaceAlertNotifier {
    /**
     * Holds, per level, the SystemClock.elapsedRealtime reading of the last notification that
     * passed the cooldown.
     */
    public final EnumMap<AirspaceLevel, Long> lastNotifiedTimes = new EnumMap<>(AirspaceLevel.class);
    /**
     * Holds the last known level per airspace id. Each checkAirspaces call replaces the whole map,
     * so ids missing from the new result are forgotten.
     */
    public HashMap<String, AirspaceLevel> lastLevels = new HashMap<>();
    /**
     * Holds the last five-minute bucket per airspace id from notifyCrossingSoon, replaced as a
     * whole on each run that has candidates.
     */
    public HashMap<String, Long> lastCrossings = new HashMap<>();

    /**
     * Starts with five empty lists, so checkAirspaces posts nothing until a real result is
     * assigned.
     */
    public AirspaceResult airspaceState = new AirspaceResult(CollectionsKt.emptyList(),
            CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList());

    /**
     * When the detailed setting is on, the event carries the entry's message. Otherwise it is a
     * copy of the type's template, or null when no template exists, and that null is still handed
     * to DebugFlags.fire.
     */
    public static final void postNotification(LogEntry entry, boolean vEnabled, FlightEventType type) {
        FlightEvent ev;
        if (vEnabled) {
            String description = entry.message;
            ev = FlightEvent.create(type, description);
        } else {
            FlightEvent template = (FlightEvent) FlightEvent.TEMPLATES.get(type);
            ev = template != null ? new FlightEvent(template) : null;
        }
        DebugFlags.fire(ev, false);
    }

    public final void checkAirspaces() {
        AirspaceResult state = airspaceState;
        List<AirspaceHeightWarning> inside = (List) state.inside;
        // Occupied airspaces are always broadcast on the default EventBus, independently of the
        // level logic below.
        if (!inside.isEmpty()) {
            EventBus busProvider = EventBus.getDefault();
            List list = (List) state.inside;
            busProvider.post(new AirspaceAlertEvent(list));
        }
        // When warnings exist, only the first warning is looked at. The new map then holds just
        // that one id.
        if (!((List) state.warnings).isEmpty()) {
            AirspaceHeightWarning na = (AirspaceHeightWarning) ((List) state.warnings).get(0);
            HashMap<String, AirspaceLevel> newLevels = new HashMap<>();
            String key = na.airspace.getId();
            Intrinsics.checkNotNullExpressionValue(key, "na.airspace.id");
            newLevels.put(key, na.level);
            AirspaceLevel prev = lastLevels.get(na.airspace.getId());
            // A notification goes out only if this id had a previous level and that level comes
            // earlier in AirspaceLevel's declaration order than the new one. A first sighting or
            // an equal or lower level stays silent.
            if (prev != null && prev.compareTo(na.level) < 0) {
                Object logEntry = LogEntry.INFO_EMPTY;
                String shortName = na.airspace.getShortName();
                Intrinsics.checkNotNullExpressionValue(shortName, "na.airspace.shortName()");
                notifyIfDue(new LogEntry(na.level, shortName));
            }
            lastLevels = newLevels;
        } else {
            // Without warnings, all groups are joined into one list and folded through
            // AirspaceAccumulator. The fold starts from an empty map and LogEntry.INFO_EMPTY, and
            // the resulting map and entry become the new state and the notification candidate.
            AirspaceAccumulator accumulator = new AirspaceAccumulator(this);
            Iterable allActive = (Iterable) CollectionsKt.listOf(new List[]{(List) state.surrounding, (List) state.others,
                    (List) state.nearby, (List) state.warnings});
            ArrayList<Object> arrayList = new ArrayList<>();
            for (Iterable group : (Iterable<Iterable>) allActive) {
                CollectionsKt.addAll(arrayList, group);
            }
            HashMap<String, AirspaceLevel> initialLevels = new HashMap<>();
            LogEntry initialEntry = LogEntry.INFO_EMPTY;
            Object accumulated = new Pair(initialLevels, initialEntry);
            for (Object item : arrayList) {
                accumulated = accumulator.invoke((Pair) accumulated, (AirspaceHeightWarning) item);
            }
            Pair result = (Pair) accumulated;
            HashMap<String, AirspaceLevel> levels = (HashMap) result.getFirst();
            LogEntry entry = (LogEntry) result.getSecond();
            lastLevels = levels;
            notifyIfDue(entry);
        }
    }

    public final void notifyCrossingSoon(ArrayList list, Instant instant, DateRange dateRange) {
        ArrayList<AirspaceHeightWarning> futureCrossings = new ArrayList<>();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            AirspaceHeightWarning candidate = (AirspaceHeightWarning) iterator.next();
            int category;
            // A candidate is kept only when its airspace is not valid at the given instant, its
            // verticalSpeed is below zero and its classCode is neither 2 nor 4.
            if (!(candidate.airspace.isValidAt(instant) || !(candidate.verticalSpeed < 0.0)
                    || (category = candidate.airspace.classCode) == 2 || category == 4)) {
                futureCrossings.add(candidate);
            }
        }
        // If nothing qualifies or INSIDE alerts are disabled, lastCrossings is left unchanged.
        if (!futureCrossings.isEmpty() && AppConfig.isAlertEnabled(AirspaceLevel.INSIDE)) {
            HashMap<String, Long> warnLevels = new HashMap<>();
            for (AirspaceHeightWarning na : futureCrossings) {
                DateRanges dateRanges = na.airspace.validDates;
                // Airspaces without validDates or without a next activation are left out of
                // warnLevels, so they drop from lastCrossings.
                DateRange nextCross = dateRanges == null ? null : dateRanges.getNextActivation(dateRange);
                if (nextCross != null) {
                    long futureSeconds = dateRange.start.until(nextCross.start, ChronoUnit.SECONDS);
                    // Integer division gives five-minute buckets. For example, 1260 s becomes 21
                    // min and then bucket 4, while 1199 s gives 19 min and bucket 3.
                    long futureMinutes5 = (futureSeconds / 60) / 5;
                    Long lastLevel = lastCrossings.get(na.airspace.getId());
                    String key = na.airspace.getId();
                    Intrinsics.checkNotNullExpressionValue(key, "na.airspace.id");
                    warnLevels.put(key, futureMinutes5);
                    // An alert fires for a newly seen airspace or when the bucket shrank. Staying
                    // in the same bucket or moving further away stays silent.
                    if (lastLevel == null || lastLevel > futureMinutes5) {
                        boolean notifyEnabled = (Boolean) AppConfig.airspaceCrossedDetailed.get();
                        FlightEvent event = null;
                        if (notifyEnabled) {
                            // The minute count here is rounded rather than truncated, so 1290 s is
                            // reported as 22 minutes even though its bucket is 4.
                            event = FlightEvent.create(FlightEventType.AIRSPACE_CROSSED_2, na.airspace.name, MathKt.roundToInt(futureSeconds / 60.0));
                        } else {
                            FlightEvent template = (FlightEvent) FlightEvent.TEMPLATES.get(FlightEventType.AIRSPACE_CROSSED_2);
                            if (template != null) {
                                event = new FlightEvent(template);
                            }
                        }
                        DebugFlags.fire(event, false);
                    }
                }
            }
            lastCrossings = warnLevels;
        }
    }

    /**
     * Returns before touching any timestamp when alerts for the entry's level are disabled.
     */
    public final void notifyIfDue(LogEntry entry) {
        if (!AppConfig.isAlertEnabled(entry.level)) {
            return;
        }
        // Per-level cooldown from settings.
        AirspaceLevel level = entry.level;
        Intrinsics.checkNotNullParameter(level, "level");
        int timeSec;
        // Ordinal 1 uses the orange interval, and ordinals 2 and 3 share the red interval. Any
        // other ordinal gets 0, so it is never held back.
        switch (level.ordinal()) {
            case 1:
                timeSec = ((Number) AppConfig.airspaceOrangeInterval.get()).intValue();
                break;
            case 2:
                timeSec = ((Number) AppConfig.airspaceRedInterval.get()).intValue();
                break;
            case 3:
                timeSec = ((Number) AppConfig.airspaceRedInterval.get()).intValue();
                break;
            default:
                timeSec = 0;
                break;
        }
        long now = SystemClock.elapsedRealtime();
        Long lastLevel = lastNotifiedTimes.get(level);
        if (lastLevel != null) {
            // A suppressed call does not refresh the timestamp, so the cooldown counts from the
            // last notification that actually went out.
            if (now - lastLevel < timeSec) {
                return;
            }
        }
        // Levels without a notification type only update the timestamp.
        switch (level.ordinal()) {
            case 1:
                postNotification(entry, (Boolean) AppConfig.airspaceOrangeDetailed.get(), FlightEventType.AIRSPACE_ORANGE_WARNING);
                break;
            case 2:
                postNotification(entry, (Boolean) AppConfig.airspaceRedDetailed.get(), FlightEventType.AIRSPACE_RED_WARNING);
                break;
            case 3:
                postNotification(entry, (Boolean) AppConfig.airspaceCrossedDetailed.get(), FlightEventType.AIRSPACE_CROSSED_1);
                break;
        }
        lastNotifiedTimes.put(level, Long.valueOf(now));
    }

}
