package org.sollerel.BelraRo.activelook

// The commands the glass manager's draw cycle receives through GlassManager.sampleBuffer.
// ActivelookCommand is their base; ShowTextCommand carries a text to show over the page.

typealias TypeMarker = ActivelookCommand

typealias TypeMarkerText = ShowTextCommand

/** Glasses have just connected: apply the settings and show the alignment frame. */
object TypeMarkerConnected : ActivelookCommand()

/** The glass settings (luma, sensors, shift) changed: apply them. */
object TypeMarkerSettings : ActivelookCommand()

/** The glasses are being disconnected. */
object DisconnectCommand : ActivelookCommand()

/** Redraw actions: RELOAD the stored page layout, or RESET everything stored on the glasses. */
class TypeMarkerAction private constructor(private val name: String) : ActivelookCommand() {
    /**
     * The two instances are compared by identity; the name only makes them readable when printed,
     * e.g. "TypeMarkerAction.RESET".
     */
    override fun toString() = "TypeMarkerAction.$name"

    companion object {
        @JvmField
        val RELOAD = TypeMarkerAction("RELOAD")

        @JvmField
        val RESET = TypeMarkerAction("RESET")
    }
}

/**
 * A getter over the object, so every read yields the same instance as TypeMarkerConnected.
 */
val ConnectCommand: TypeMarker get() = TypeMarkerConnected

object RefreshCommand {
    /**
     * Every read yields the same instance as TypeMarkerSettings.
     */
    val DEFAULT: TypeMarker get() = TypeMarkerSettings
}

/** What the glass widgets are: GlassDevice. */
typealias GlassPageType = GlassDevice
