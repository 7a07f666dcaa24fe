package org.sollerel.BelraRo.activelook.glasslib

/**
 * What BelraRo stores on ActiveLook glasses as one named configuration: the logo shown while it
 * is uploaded ([resourceId]), the fonts by glass font id and the ids of the text fonts in growing
 * size ([textFonts], the family the widgets fit their texts from). The version follows the font
 * set, so changed fonts make GlassRenderer.updateConfig upload the configuration again.
 */
class GlassConfig(
    val resourceId: Int?,
    val fonts: Map<Byte, FontRenderer>,
    val textFonts: List<Byte>,
    val name: String = "BelraRo",
    val level: Int = 0
) {
    /**
     * Hashes the text font order and each font's id and size, masked non-negative; the result also
     * depends on the map's iteration order.
     */
    val version: Int = fonts.entries.fold(textFonts.hashCode()) { h, (id, font) ->
        (h * 31 + id) * 31 + font.textSize
    } and 0x7fffffff
}
