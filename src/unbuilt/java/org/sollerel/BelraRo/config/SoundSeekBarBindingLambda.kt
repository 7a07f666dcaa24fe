package org.sollerel.BelraRo.config

internal class SoundSeekBarBindingLambda(private val activity: SoundCustomizationActivity) : () -> SpeedRangeSliderBinder {
	override operator fun invoke(): SpeedRangeSliderBinder {
		return SpeedRangeSliderBinder(
			SoundCustomizationActivity.SEEKBAR_VALUES,
			activity.scbind.verticalSpeedSeekbarH,
			activity.scbind.verticalSpeedText,
			activity.getVarioSound().rangeStart,
			activity.getVarioSound().rangeEnd
		)
	}
}
