package org.sollerel.BelraRo.widget

import app.widget.draw.ColorKind

/**
 * Colours of a widget text on the ActiveLook glasses, which show 16 levels of one colour:
 * the text level and the level of the marker drawn beside it (0 = no marker), so that the
 * roles a theme shows in colours stay apart on the glasses.
 */
object GlassColors {
    @JvmStatic
    fun forKind(kind: ColorKind): Pair<Byte, Byte> = when (kind) {
        // Levels run 0 to 15. Full-level text with different marker levels (15, 8, 11) keeps red,
        // green and orange apart.
        ColorKind.RED, ColorKind.BLUERED -> Pair(15.toByte(), 15.toByte())
        ColorKind.GREEN, ColorKind.BLUEGREEN -> Pair(15.toByte(), 8.toByte())
        ColorKind.ORANGE, ColorKind.COLOR_MAP_NAVIGATION -> Pair(15.toByte(), 11.toByte())
        // Dimmer text and no marker.
        ColorKind.SIMPLE, ColorKind.BLUE -> Pair(10.toByte(), 0.toByte())
        else -> Pair(15.toByte(), 0.toByte())
    }
}
