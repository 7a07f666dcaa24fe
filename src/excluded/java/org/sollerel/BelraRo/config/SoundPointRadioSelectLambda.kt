/*
 * Function that sets one field of a profile point from a number, choosing climb, sink or stall by
 * which radio button is checked in the activity's binding.
 */
package org.sollerel.BelraRo.config

import com.google.android.gms.internal.mlkit_vision_barcode.v9_2
import org.sollerel.BelraRo.info.VarioProfileConfigPoint

class SoundPointRadioSelectLambda(
    private val value: Number,
    private val activity: SoundCustomizationActivity
) : (VarioProfileConfigPoint) -> VarioProfileConfigPoint {
    override operator fun invoke(point:VarioProfileConfigPoint):VarioProfileConfigPoint {
        // The value is converted once, before the choice, so each branch stores the same result.
        val intVal = v9_2.x(value.toDouble())

        // Each copy changes only the chosen field. With no matching button checked, the same point
        // is returned uncopied.
        return when (activity.scbind.radioGroup.checkedRadioButtonId) {
            activity.scbind.radioClimb.id ->
                point.copy(climb = intVal)

            activity.scbind.radioSink.id ->
                point.copy(sink = intVal)

            activity.scbind.radioStall.id ->
                point.copy(stall = intVal)

            else -> return point
        }
    }
}
