/*
 * A button that is visible and clickable only while the music stream is below a configured
 * percentage of its maximum. Both onDraw and the interactivity getter recompute that threshold on
 * every call. While a reminder is running, the button is hidden and inactive. Tapping it plays
 * feedback, sets reminding and launches a ReminderRoutine on the main scope, replacing any earlier
 * job. onDispose cancels the scope.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import android.graphics.Canvas
import android.media.AudioManager
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.widget.BaseWidget
import unnamed.BooleanSetting
import unnamed.Interactivity
import unnamed.PadRatio
import unnamed.ReminderRoutine
import unnamed.TextLayoutCache
import unnamed.TrackServiceActions
import unnamed.WidgetInfo
import unnamed.WidgetSize

/**
 * Button nudging user to crank up the speaker
 */

class WButtonVolumeReminder(ctx: Context) : BaseWidget(ctx, 4, 4, WidgetSize(50, 12)), CoroutineScope {

    private val scope = MainScope()

    /**
     * While true, the button neither draws anything nor accepts clicks.
     */
    private var reminding: Boolean = false

    override val interactivity: Interactivity
        get() {
            if (!reminding) {
                val streamLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                // The multiplication happens before the integer division: with a maximum of 15 and
                // a threshold of 40, min is 15*40/100 = 6, so levels 0 to 5 show the button.
                val min = streamMax * AppConfig.volumeReminderThreshold.get() / 100
                if (streamLevel < min)
                    return if (longClickSetting.value)
                        Interactivity.INTER_CLICK_LONG
                    else
                        Interactivity.INTER_CLICK_SHORT
            }

            return Interactivity.INTER_NONE

        }

    companion object : WidgetInfo(R.string.wButtonVolumeReminder, R.string.wButtonVolumeReminderDesc, 12)

    private val style = TextLayoutCache()
    private val labels = arrayOfNulls<String>(2)
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    override fun onDraw(canvas: Canvas) {
        // super.onDraw runs only inside the check, so a hidden button draws nothing at all,
        // including whatever the base class would draw.
        if (!reminding) {
            val streamLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val min = streamMax * AppConfig.volumeReminderThreshold.get() / 100
            if (streamLevel < min) {
                super.onDraw(canvas)
                theme.drawMultilineText(canvas, 0, 0, width, height,
                    style, 0, 0, PadRatio.NORMAL, labels)
            }
        }
    }

    override fun onRefresh() {
        invalidate()
    }

    private val longClickSetting = BooleanSetting(
        "longClick",
        R.string.widgetSettingsButtonLongClick,
        0,
        false
    )

    override val settings = super.settings + listOfNotNull(
        longClickSetting
    )

    init {
        labels[0] = resources.getString(R.string.speakerOn)
        labels[1] = resources.getString(R.string.wButtonVolumeReminderCrankUp)
    }

    override fun onAction()
    {
        TrackServiceActions.playFeedback()
        reminding = true
        invalidate()
        // Cancelling the previous job first keeps at most one reminder routine running at a time.
        job?.cancel(null)
        job = launch(block = ReminderRoutine(this, null))
    }

    override fun onDispose() {
        // Cancelling the whole scope also stops the current job, and coroutines launched on it
        // afterwards start out cancelled.
        cancel()
    }
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private var job: Job? = null
}
