/*
 * Checks the music stream volume at startup and may raise it step by step to a set percentage of
 * its maximum. warnIfVolumeLow takes true at once when the warning is remembered or forced.
 * Otherwise it takes the result of volumeWarningDialog under a 30 s timeout. A true result starts
 * rampVolumeUp in GlobalScope.
 */
package org.sollerel.BelraRo.startup

import android.content.Context
import android.media.AudioManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.sollerel.BelraRo.config.AppConfig

object VolumeHelper {

    /**
     * Asks whether to raise the volume; raises it when remembered, forced
     * or when the dialog gets no answer within 30 s.
     * @see AppConfig.checkVolumeOnStartup
     */
    suspend fun warnIfVolumeLow(ctx: Context, force: Boolean) {
        if (!AppConfig.checkVolumeOnStartup.value) {
            return
        }

        val manager: AudioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The volume is recorded before the dialog or the ramp can change the stream.
        AppConfig.savedStreamVolume.value = manager.getStreamVolume(AudioManager.STREAM_MUSIC)

        val doAsk = if (AppConfig.volumeWarningRemembered.value || force) {
            true
        }
        else {
            try {
                // On timeout the dialog coroutine is cancelled, and its invokeOnCancellation
                // handler dismisses the dialog.
                withTimeout(30000) {
                    volumeWarningDialog(ctx)
                }
            }
            catch (e: TimeoutCancellationException) {
                // no answer in time: raise the volume anyway
                true
            }
        }

        if (doAsk) {
            // This launch is detached, so warnIfVolumeLow returns at once while the ramp keeps
            // running outside any caller's lifecycle.
            GlobalScope.launch {
                rampVolumeUp(ctx)
            }
        }
    }

    /**
     * Gradually sets the volume to the configured percentage in 200 ms steps
     * @see AppConfig.startupVolumePercent
     */
    suspend fun rampVolumeUp(ctx: Context) {

        var volSteps: Int
        var wantedVal: Int
        var currentVal: Int

        val manager: AudioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        currentVal = manager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // This uses integer maths; for example, a maximum of 15 at 80 % gives 15*80/100 = 12.
        wantedVal = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * AppConfig.startupVolumePercent.value / 100
        // Each step is about a tenth of the gap and at least 1. Going from 2 to 12, the step is 1,
        // so the loop sets 3 through 11 with a 200 ms pause after each.
        volSteps = (wantedVal - currentVal) / 10
        // This also covers a current volume at or above the target. The first step reaches the
        // target, the loop exits, and the final call below sets the stream to it.
        if (volSteps < 1) {
            volSteps = 1
        }
        while (true){
            currentVal += volSteps
            if (currentVal < wantedVal) {
                manager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVal, 0)
                delay(200)
            }
            else {
                break
            }
        }
        // The target is always set at the end, so the exact value is reached even when the last
        // step would overshoot it.
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, wantedVal, 0)
    }
}
