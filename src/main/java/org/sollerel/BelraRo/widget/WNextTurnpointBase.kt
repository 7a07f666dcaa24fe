/*
 * Base class for widgets that show a value about the next task turnpoint. createDefaultSettings
 * creates its two settings, so it must run before any method reads wsNavigationTarget or
 * wsUseBrackets. getValue takes the active task's target and the current fix and asks the
 * subclass's buildValuePair for the text and color. If brackets are on, it then wraps the text
 * according to the chosen navigation target. The helper methods pick a course, distance or
 * elevation that matches the selected target.
 */
package org.sollerel.BelraRo.widget

import android.content.Context
import app.widget.settings.CheckBoxSetting
import app.widget.settings.NavigationTarget
import app.widget.settings.NavigationTargetSetting
import org.sollerel.BelraRo.navig.TaskCompetition
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.SensorsLocation
import org.sollerel.BelraRo.navig.TaskManager
import org.sollerel.BelraRo.navig.TaskNavigation
import org.sollerel.BelraRo.util.FormattedValue
import org.sollerel.BelraRo.util.NativeLibrary
import app.widget.draw.ColorKind
import java.util.ArrayList
import java.util.Calendar

abstract class WNextTurnpointBase @JvmOverloads constructor(context: Context, titleRid: Int, maxWidth: Int = 8, labelWeight: Int = 3) : ValueWidget(context, titleRid, maxWidth, labelWeight) {
    val calendar = Calendar.getInstance()
    lateinit var wsNavigationTarget: NavigationTargetSetting
    lateinit var wsUseBrackets: CheckBoxSetting

    fun targetBearing(e: TaskNavigation) = when (wsNavigationTarget.value) {
        NavigationTarget.POINT -> e.course
        NavigationTarget.OPTIMIZED -> e.optimalCourse
        // Inside the cylinder, where distance is less than the radius, the bearing is reversed so
        // it points outward to the edge. For example, course 90 gives 270.
        NavigationTarget.CYLINDER -> if (e.distanceToNextTurnpoint - e.nextWaypointRadius >= 0) e.course else e.course + 180
        else -> e.course
    }

    fun targetOffset(e: TaskNavigation) = when (wsNavigationTarget.value) {
        NavigationTarget.POINT -> e.distanceToNextTurnpoint
        NavigationTarget.OPTIMIZED -> e.distanceToOptimalTP
        // This is negative inside the cylinder. For example, a distance of 800 to the center with
        // radius 1000 gives -200.
        NavigationTarget.CYLINDER -> e.distanceToNextTurnpoint - e.nextWaypointRadius
        else -> 0.0
    }

    fun targetHeight(e: TaskNavigation) = when (wsNavigationTarget.value) {
        NavigationTarget.POINT -> e.nextWaypoint.alt
        NavigationTarget.OPTIMIZED -> NativeLibrary.getElevation(e.optimalPoint)
        // Uses the elevation of the cylinder edge point, found by going the radius from the
        // turnpoint along the reversed course.
        NavigationTarget.CYLINDER -> NativeLibrary.getElevation(e.nextWaypoint.coord.destination(e.course + 180, e.nextWaypointRadius.toDouble(), e.earthModel))
        else -> null
    }

    /**
     * Returns null unless the competition task is active, has start gates, and its current index
     * is between 0 and the SSS index.
     */
    fun secondsToTurnpoint(offset: Long): Int? {
        val secondsNow = TaskCompetition.secondsOfDay(calendar, offset)
        if (TaskManager.active != TaskManager.competition) return null
        val startGates = TaskManager.competition.timesStartOpen as List<Int>
        if (startGates.size < 1) return null
        if (TaskManager.competition.currentIndex.let { it < 0 || it > TaskManager.competition.sssIndex }) return null

        val seconds = TaskCompetition.secondsOfDay(calendar, offset)
        // A gate that opened up to 15 minutes ago still counts, so the result can be negative. For
        // example, now 36000 with gates 35400 and 37800 gives -600.
        val nextStart = startGates.firstOrNull { it > seconds - 15 * 60 } ?: startGates.last()

        return nextStart - secondsNow
    }

    override fun createDefaultSettings(): ArrayList<Widget?> {
        val settings = super.createDefaultSettings()
        settings += NavigationTargetSetting(arrayOf(NavigationTarget.NONE)).also { wsNavigationTarget = it }
        settings += CheckBoxSetting(R.string.widgetSettingsNextTurnpointUseBrackets, 0, "use_brackets", true).also { wsUseBrackets = it }
        return settings
    }

    override fun getValue(): ColoredValue? {
        val tm = TaskManager.active
        val wp = tm.target
        val myPos = if (wp != null) info.currentFix else null
        val p = if (wp != null && myPos != null) buildValuePair(wp, myPos, wsNavigationTarget.value) else null
        return p?.let {
            val formatted = it.first
            if (wsUseBrackets.checked) formatted.text = wsNavigationTarget.decorate(formatted.text)
            ColoredValue(formatted, it.second)
        }
    }

    abstract fun buildValuePair(e: TaskNavigation, location: SensorsLocation, navigationTarget: NavigationTarget): Pair<FormattedValue, ColorKind>?
}
