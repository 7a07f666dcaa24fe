/*
 * Cycling moves displayType to the next IgcPoint constant and wraps at the end. When the activity
 * holds a coordinate, that coordinate is passed back to setCoordinates after the switch. When it
 * holds none, the format changes only if every coordinate input is empty, and otherwise the click
 * does nothing. Toggling a hemisphere clears coord and refreshes the altitude hint.
 */
package org.sollerel.BelraRo.navig

import android.view.View
import com.google.android.gms.internal.mlkit_vision_barcode.pb_2
import kotlin.jvm.internal.Ref

// action 0 and 1 flip the hemisphere toggles, anything else cycles the coordinate format
class WaypointEditClickListener(
    private val activity: WaypointEditActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: android.view.View) {
        when (action) {
            0 -> {
                activity.updateEastWestLabel(!activity.isEast)
                // Once coord is cleared, a later format cycle switches only if every input is
                // empty.
                activity.coord = null
                activity.updateAltitudeHint()
            }
            1 -> {
                activity.updateNorthSouthLabel(!activity.isNorth)
                activity.coord = null
                activity.updateAltitudeHint()
            }
            else -> {
                val coordValue = activity.coord
                if (coordValue != null) {
                    // For example, with three IgcPoint values and ordinal 2, (2 + 1) % 3 = 0,
                    // which wraps back to the first format.
                    activity.setDisplayType(
                        IgcPoint.values()[(activity.displayType.ordinal + 1) % IgcPoint.values().size]
                    )
                    activity.setCoordinates(coordValue)
                } else {
                    val allEmpty = Ref.BooleanRef().apply { element = true }
                    pb_2.d(activity.binding.coordInputs, CheckAllInputsEmptyAction(allEmpty))
                    if (allEmpty.element) {
                        activity.setDisplayType(
                            IgcPoint.values()[(activity.displayType.ordinal + 1) % IgcPoint.values().size]
                        )
                    }
                }
            }
        }
    }
}
