/*
 * Applies a seekbar change to the activity's vario profile. The point whose vspeed equals
 * SEEKBAR_VALUES[index] is replaced with the result of SoundPointRadioSelectLambda for the new
 * number. The vario sound then gets a new ToneSource and the value text is refreshed.
 */
package org.sollerel.BelraRo.config

import org.sollerel.BelraRo.info.ToneSource
import org.sollerel.BelraRo.info.VarioProfileConfig

class SoundValueChangeHandler(
    private val activity: SoundCustomizationActivity,
    private val index: Int,
) : (Number) -> Unit {
    override fun invoke(number: Number) {
        val value = SoundCustomizationActivity.SEEKBAR_VALUES[index].toDouble()

        val radioSelect = SoundPointRadioSelectLambda(number, activity)

        // Matching uses exact double equality, and indexOfFirst's -1 becomes null.
        val existingIndex = activity.profile.points.indexOfFirst { it.vspeed == value }.takeIf { it != -1 }

        val newProfile = if (existingIndex != null) {
            // Splices the replacement in at the same position: points [a, b, c] with a match at 1
            // give [a, result(b), c].
            VarioProfileConfig(
                activity.profile.points.toList().subList(0, existingIndex)
                        + radioSelect.invoke(activity.profile.points[existingIndex])
                        + activity.profile.points.toList().subList(existingIndex + 1, activity.profile.points.size)
            )
        } else {
            // Only existing points are replaced; without a matching point the profile stays unchanged.
            activity.profile
        }

        // The profile is stored before the ToneSource is built, because the ToneSource is given
        // activity.profile.
        activity.profile = newProfile
        val varioSound = activity.getVarioSound()
        varioSound.generator = ToneSource(varioSound, activity.profile)
        activity.updateValueText()
    }
}
