/*
 * Suspending callable that hands control to the activity's update loop when invoked.
 */
package org.sollerel.BelraRo.config

internal class SoundCustomizationStartLambda(private val activity: SoundCustomizationActivity) {
	suspend operator fun invoke() {
		activity.runUpdateLoop()
	}
}
