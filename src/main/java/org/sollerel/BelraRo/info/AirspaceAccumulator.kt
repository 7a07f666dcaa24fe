/*
 * Step function for folding height warnings: it carries a map from airspace id to level plus the
 * strongest log entry seen so far, and returns the updated pair for the next warning.
 */
package org.sollerel.BelraRo.info

class AirspaceAccumulator(private val tracker: AirspaceAlertNotifier) :
    kotlin.jvm.functions.Function2<kotlin.Pair<HashMap<String, AirspaceLevel>, LogEntry>, AirspaceHeightWarning, kotlin.Pair<HashMap<String, AirspaceLevel>, LogEntry>> {
    override fun invoke(g: kotlin.Pair<HashMap<String, AirspaceLevel>, LogEntry>, airspaceHeightWarning: AirspaceHeightWarning): kotlin.Pair<HashMap<String, AirspaceLevel>, LogEntry> {
        val (levels, warn) = g
        var warning = warn
        val entry = LogEntry(
            airspaceHeightWarning.level,
            airspaceHeightWarning.airspace.shortName
        )
        // The level is recorded before the early return, so every airspace seen lands in the map
        // even when its warning is held back.
        levels[airspaceHeightWarning.airspace.id] = entry.level
        // The comparison is against the notifier's previous levels, not against this fold's map.
        tracker.lastLevels[airspaceHeightWarning.airspace.id]?.let {
            // Level did not get worse and we are not inside: keep the current warning
            if (it >= entry.level && airspaceHeightWarning.level != AirspaceLevel.INSIDE) return Pair(levels, warning)
        }
        if (warning < entry) warning = entry
        return Pair(levels, warning)
    }

}
