package org.sollerel.BelraRo.config

/**
 * Factory that builds a speed range slider binder from the activity's seek bar values and views,
 * with bounds taken from the current acoustic settings.
 */
internal class SoundSeekBarBindingLambda(private val activity: SoundCustomizationActivity) : () -> SpeedRangeSliderBinder {
	override operator fun invoke(): SpeedRangeSliderBinder {
		return SpeedRangeSliderBinder(
			SoundCustomizationActivity.SEEKBAR_VALUES,
			activity.scbind.verticalSpeedSeekbarH,
			activity.scbind.verticalSpeedText,
			-AppConfig.acousticBuzz.value().toDouble(),
			AppConfig.acousticBeep.value().toDouble()
		)
	}
}
