/*
 * A button that, when activated, sends an Intent whose action is a user-entered string and then
 * shows a toast with the entered name. onDraw lays out an optional title above a name that may
 * span several lines. The longClick setting decides whether a short or a long click triggers
 * onAction. Nothing happens unless the app config allows launching intents.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.widget.BaseWidget
import unnamed.BooleanSetting
import unnamed.Interactivity
import unnamed.Logger
import unnamed.PadRatio
import unnamed.TextLayoutCache
import unnamed.TextSetting
import unnamed.Toasts
import unnamed.TrackServiceActions
import unnamed.WidgetInfo
import unnamed.WidgetSize

class WButtonIntentLauncher(context: Context) : BaseWidget(context, 4, 4, WidgetSize(50, 12)) {

    companion object : WidgetInfo(R.string.wButtonIntentLauncherTitle, R.string.wButtonIntentLauncherDesc, 8) {
        // Splits on an escaped "\n" sequence or on a real line break
        private val newlinePattern = Regex("\\\\n|\n")
    }

    override val interactivity: Interactivity
        get() = if (longClickSetting.value) Interactivity.INTER_CLICK_LONG else Interactivity.INTER_CLICK_SHORT

    private val topStyle = TextLayoutCache()
    private val bottomStyle = TextLayoutCache()
    override fun onSettingsChanged() {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The horizontal margin is 5% of the width, so a 200 px wide widget gets 10 px on each
        // side; no vertical margin is applied.
        val hor = (width * 0.05).toInt()
        val vert = 0
        val left = hor
        val right = width - hor
        val top = vert
        val bottom = height - vert
        val tt = titleSetting.value.let { if (it.isNotEmpty()) arrayOf(it) else emptyArray() }
        // The name is split on an escaped or a real line break and empty pieces are dropped, so an
        // escaped A\n\nB gives the two lines A and B. A name made only of separators gives no
        // lines and skips the bottom block.
        val bb = nameSetting.value.let { newlinePattern.split(it, 0).filter { it.isNotEmpty() }.toTypedArray() }
        // With both blocks present, the title gets the top third and the name the rest: at height
        // 90 the title is drawn in 0..30 and the name in 30..90. When only one block is present,
        // it gets the full height.
        val firstLimit = if (tt.isEmpty() || bb.isEmpty()) height else height/3
        val secondLimit = if (tt.isEmpty() || bb.isEmpty()) 0 else height/3
        if (tt.isNotEmpty()) {
            theme.drawTextBlock(
                canvas,
                left,
                top,
                right,
                firstLimit,
                topStyle,
                0,
                0,
                PadRatio.NORMAL,
                tt,
                1
            )
        }
        if (!bb.isEmpty()) {
            theme.drawTextBlock(
                canvas,
                left,
                secondLimit,
                right,
                bottom,
                bottomStyle,
                0,
                0,
                PadRatio.NORMAL,
                bb,
                1
            )
        }
    }

    private val longClickSetting = BooleanSetting(
        "longClick",
        R.string.widgetSettingsButtonLongClick,
        0,
        true
    )
    private val titleSetting = TextSetting(R.string.wsTitle, 131073, 0, "title", "🚀")
    private val nameSetting = TextSetting(R.string.wsName, 131073, 0, "name", "test")
    private val actionSetting = TextSetting(R.string.wsAction, 131073, 0, "action", "org.sollerel.BelraRo.Event.TEST")

    override val settings = super.settings + listOfNotNull(
        longClickSetting,
        titleSetting,
        nameSetting,
        actionSetting
    )

    override fun onAction()
    {
        // Returns silently, with no feedback or toast, when launching intents is not allowed.
        if (!AppConfig.canLaunchIntents()) {
            return
        }
        try {
            TrackServiceActions.playFeedback()
            TrackServiceActions.sendIntent(Intent(actionSetting.value))
            // The toast turns escaped \n sequences in the name into real line breaks, matching the
            // lines that onDraw shows.
            Toasts.show(
                context,
                resources.getString(R.string.wButtonIntentLauncherRocket) + " " + nameSetting.value.replace("\\n", "\n"),
                false,
                12
            )
        } catch (e: Exception) {
            Logger.e("Cannot launch intent: $e")
            Toasts.show(context, "Cannot launch intent", false, 28)
        }
    }
}
