/*
 * A button that raises or lowers the music stream volume by one step, depending on a type setting.
 * The label lives in a one-slot array, filled from string resources in init and again in
 * onSettingsChanged, which the type setting's onChange calls. onDraw draws whatever that array
 * holds. Feedback plays only when the volume actually changed.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import android.graphics.Canvas
import android.media.AudioManager
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.widget.BaseWidget
import unnamed.BooleanSetting
import unnamed.ButtonTypeSetting
import unnamed.Interactivity
import unnamed.PadRatio
import unnamed.TextLayoutCache
import unnamed.TrackServiceActions
import unnamed.VolumeAction
import unnamed.WidgetInfo
import unnamed.WidgetSize

class WButtonVolume(context: Context) : BaseWidget(context, 4, 4, WidgetSize(50, 12)) {

    companion object : WidgetInfo(R.string.wButtonVolume, R.string.wButtonVolumeDesc, 8)

    private val style = TextLayoutCache()
    /**
     * This is a single-element array because drawButtonLabel takes an array of lines; init fills
     * it before any draw.
     */
    private val labels = arrayOfNulls<String>(1)

    override val interactivity: Interactivity
        get() = if (longClickSetting.value) Interactivity.INTER_CLICK_LONG else Interactivity.INTER_CLICK_SHORT


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        theme.drawButtonLabel(canvas, 0, 0, width, height, style, 0, PadRatio.NORMAL, labels)
    }

    override fun onRefresh() {
        invalidate()
    }

    private val longClickSetting = BooleanSetting(
        "longClick",
        R.string.widgetSettingsButtonLongClick,
        0,
        true
    )
    private val typeSetting = ButtonTypeSetting(
        "type",
        R.string.widgetSettingsButtonType,
        0,
        intArrayOf(R.string.wsButtonVolumeIncrease, R.string.wsButtonVolumeDecrease),
        VolumeAction.ACTION_PLUS,
        64
    )

    override val settings = super.settings + listOfNotNull(
        longClickSetting,
        typeSetting
    )

    init {
        // Hooking onChange makes a type change relabel and redraw the button. The label is then
        // set once here for the initial value.
        typeSetting.onChange = { onSettingsChanged() }
        labels[0] = resources.getString(
            if (typeSetting.value == VolumeAction.ACTION_PLUS)
                R.string.wButtonVolumePlus
            else
                R.string.wButtonVolumeMinus
        )
    }

    override fun onSettingsChanged()
    {
        labels[0] = resources.getString(
            if (typeSetting.value == VolumeAction.ACTION_PLUS)
                R.string.wButtonVolumePlus
            else
                R.string.wButtonVolumeMinus
        )
        invalidate()
    }

    override fun onAction()
    {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val old = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        val a = if (typeSetting.value == VolumeAction.ACTION_PLUS)
            AudioManager.ADJUST_RAISE
        else
            AudioManager.ADJUST_LOWER
        // A flags value of 0 adjusts the level without showing the system volume UI or playing a
        // sound.
        am.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            a,
            0
        )
        // Comparing with the level read before the adjustment skips feedback at the limits: at
        // maximum volume a raise leaves the level unchanged, so nothing plays.
        if (am.getStreamVolume(AudioManager.STREAM_MUSIC) != old)
            TrackServiceActions.playFeedback()
    }
}
